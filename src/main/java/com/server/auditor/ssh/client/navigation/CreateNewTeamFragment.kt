/*
 * Shows a screen for naming the team manager by email and hands that email to the host activity
 * through TeamCreationInterface.onEmailEntered. The email is held in an activity-scoped
 * ManagerInviteViewModel. The field is filled from it when the view is created, and a watcher
 * writes each edit back, so every submit path sends viewModel.value. The keyboard action and the
 * send button submit only when the field is non-empty. The responsible button instead submits the
 * username stored with the API key, and the back button finishes the activity.
 */
package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import android.text.Editable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.utils.SimpleTextWatcher
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import com.server.auditor.ssh.client.utils.analytics.AvoEventTracker

class CreateNewTeamFragment : Fragment() {

    private var listener: TeamCreationInterface? = null

    private lateinit var viewModel: ManagerInviteViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activity?.let {
            // Scoped to the activity, so the email outlives this view and is shared with whatever
            // else asks the activity's provider. If activity is null, the check below throws
            // before viewModel is ever read.
            viewModel = ViewModelProvider(it).get(ManagerInviteViewModel::class.java)
        }

        // Checked on every view creation. A host without TeamCreationInterface fails at once with
        // IllegalStateException, so listener is set whenever the view exists.
        if (activity !is TeamCreationInterface) {
            throw IllegalStateException("Incorrect using of fragment, activity has no implemented the TeamCreationInterface")
        } else listener = activity as TeamCreationInterface

        return inflater.inflate(R.layout.create_new_team_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextInputEditText>(ViewIds.managers_email_field).run {
            // The stored value is restored before the watcher below is attached, so putting it
            // back in the field does not echo into the view model.
            setText(viewModel.value)
        }

        requireView().findViewById<TextInputEditText>(ViewIds.managers_email_field).run {
            addTextChangedListener(object : SimpleTextWatcher() {

                override fun afterTextChanged(editable: Editable?) {
                    super.afterTextChanged(editable)
                    // Writes only when the text actually differs from the stored value; a null
                    // editable stores the empty string.
                    if (editable == null || editable.toString() != viewModel.value) viewModel.value = editable?.toString()?: ""
                }
            })
        }

        requireView().findViewById<TextInputEditText>(ViewIds.managers_email_field).run {
            setOnEditorActionListener { view, actionId, event ->
                // Only key-down events and the done or unspecified IME action submit the email
                if (event != null && event.action != KeyEvent.ACTION_DOWN) return@setOnEditorActionListener false
                // The infix and binds tighter than ==, so this reads (actionId and
                // IME_ACTION_DONE) == 0. For DONE (6) the mask gives 6 and the action continues.
                // For UNSPECIFIED (0) the mask gives 0, and the second clause lets it through.
                if (actionId and EditorInfo.IME_ACTION_DONE == 0 && actionId != EditorInfo.IME_ACTION_UNSPECIFIED) return@setOnEditorActionListener false

                view.clearFocus()

                // Emptiness is tested on the field, while the value sent comes from
                // viewModel.value; the watcher keeps the two equal.
                if (!requireView().findViewById<TextInputEditText>(ViewIds.managers_email_field)
                        .getText().isNullOrEmpty()
                ) listener?.onEmailEntered(viewModel.value)

                // The action is consumed even when the field was empty and nothing was submitted.
                return@setOnEditorActionListener true
            }
        }

        requireView().findViewById<MaterialButton>(ViewIds.send_invite_button).run {
            setOnClickListener {
                if (!requireView().findViewById<TextInputEditText>(ViewIds.managers_email_field)
                        .getText().isNullOrEmpty()
                ) {
                    // NO is tracked only when a non-empty email is actually submitted; the
                    // responsible button below tracks YES.
                    AnalyticsTracker.getInstance()
                        .trackInvitedByOwner(AvoEventTracker.InvitedByOwner.NO)
                    listener?.onEmailEntered(viewModel.value)
                }
            }
        }

        requireView().findViewById<AppCompatTextView>(ViewIds.i_am_responsible_button).run {
            setOnClickListener {
                AnalyticsTracker.getInstance()
                    .trackInvitedByOwner(AvoEventTracker.InvitedByOwner.YES)

                // There is no emptiness check on this path: with no stored API key or username,
                // the view model gets "" and onEmailEntered is still called with it.
                viewModel.value = TermiusStorage.getInstance().getApiKey()?.getUsername() ?: ""
                listener?.onEmailEntered(viewModel.value)
            }
        }

        requireView().findViewById<ImageView>(ViewIds.back_button).run {
            setOnClickListener {
                // Finishes the whole host activity rather than popping just this fragment.
                activity?.finish()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
