/*
 * Hosts the team-creation form and acts as the passive CreateTeamView of CreateTeamPresenter. It
 * forwards clicks and text edits to the presenter, and it implements the callbacks that show
 * invites, field errors and the team name. The presenter is the activity-scoped
 * CreateTeamPromotionViewModel, which is bound to this fragment in onViewCreated. All widget
 * wiring happens in setupViews, which must run before showEnteredEmails because it creates the
 * adapter. Invite emails appear in a RecyclerView whose rows call back into removeInvite. Errors
 * are set on the TextInputLayouts around the team-name and new-member fields.
 */
package com.server.auditor.ssh.client.navigation

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration

class CreateTeamFragment: Fragment(), CreateTeamPresenter.CreateTeamView {

    private lateinit var presenter: CreateTeamPresenter
    private lateinit var adapter: EnteredEmailsAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.create_a_team_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model object itself serves as the presenter. Taking it from the activity's
        // ViewModelProvider keeps the form state across view recreation and shares it with other
        // users of the same activity.
        val viewModel: CreateTeamPresenter =
            ViewModelProvider(requireActivity()).get(CreateTeamPromotionViewModel::class.java)
        presenter = viewModel
        // Binding happens here rather than in onCreateView because every callback looks up widgets
        // with requireView, which throws while no view exists.
        presenter.bindInvitesView(this)
    }

    override fun setupViews() {

        // Pixel size of the spacing dimension; it is passed as the second argument of
        // SpacingItemDecoration below.
        val topGap = resources.getDimensionPixelSize(R.dimen.team_entities_vertical_spacing)

        // The adapter is lateinit and assigned only here, so showEnteredEmails throws
        // UninitializedPropertyAccessException if it is called before setupViews. Each row's
        // callback argument goes straight to presenter.removeInvite.
        adapter = EnteredEmailsAdapter {
            presenter.removeInvite(it)
        }

        requireView().requireViewById<RecyclerView>(ViewIds.entered_members_emails).run {

            // Qualified because inside run the bare name adapter refers to the RecyclerView's own
            // property.
            adapter = this@CreateTeamFragment.adapter

            itemAnimator = DefaultItemAnimator()

            addItemDecoration(SpacingItemDecoration(0, topGap))

            layoutManager = LinearLayoutManager(requireContext())
        }


        requireView().requireViewById<MaterialButton>(ViewIds.create_button).setOnClickListener {
            // Create only triggers validation; any further step on a valid form is left to the
            // presenter.
            presenter.validateFields()
        }

        requireView().requireViewById<AppCompatImageView>(ViewIds.back_button).setOnClickListener {
            presenter.onBackClicked()
        }

        requireView().requireViewById<MaterialEditText>(ViewIds.team_name_edit_field)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // Every edit sends the whole current text, with null mapped to "", so the
                    // presenter always receives the latest team name.
                    presenter.onTeamNameChanged(s?.toString() ?: "")
                }

            })

        requireView().requireViewById<AppCompatTextView>(ViewIds.add_another_member_button)
            .setOnClickListener {
                presenter.addInviteRow()
            }

        requireView().requireViewById<MaterialEditText>(ViewIds.new_team_member_field)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // Called on every change with the full field text, not once per finished
                    // email; turning that text into an invite is up to presenter.addInvite.
                    presenter.addInvite(s?.toString() ?: "")
                }

            })
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun showEnteredEmails(enteredEmails: MutableList<MemberItem>) {
        // Replaces the adapter contents wholesale instead of diffing, so notifyDataSetChanged
        // rebinds every row.
        adapter.items.clear()
        adapter.items.addAll(enteredEmails)
        adapter.notifyDataSetChanged()
    }

    override fun clearMemberInput() {
        requireView().requireViewById<MaterialEditText>(ViewIds.new_team_member_field).run {
            // setText fires the member-field watcher, so clearing the input also calls
            // presenter.addInvite("").
            setText("")
        }
        requireView().requireViewById<TextInputLayout>(ViewIds.new_team_member_input_layout).run {
            error = ""
        }
    }

    override fun clearTeamNameError() {
        requireView().requireViewById<TextInputLayout>(ViewIds.team_name_input_layout).run {
            // Only an existing message is cleared; a layout with no error is left untouched.
            if (!error.isNullOrEmpty()) {
                error = ""
            }
        }
    }

    override fun showTeamNameRequired() {
        requireView().requireViewById<TextInputLayout>(ViewIds.team_name_input_layout).run {
            error = getString(R.string.create_team_team_name_is_required)
        }
    }

    override fun clearMemberEmailError() {
        requireView().requireViewById<TextInputLayout>(ViewIds.new_team_member_input_layout).run {
            // Same rule as clearTeamNameError, applied to the new-member layout.
            if (!error.isNullOrEmpty()) {
                error = ""
            }
        }
    }

    override fun showMemberEmailRequired() {
        requireView().requireViewById<TextInputLayout>(ViewIds.new_team_member_input_layout).run {
            error =
                getString(R.string.create_team_new_member_email_not_empty_required)
        }
    }

    override fun showAtLeastOneEmailRequired() {
        // Shares the member-field layout with showMemberEmailRequired, so whichever of the two
        // runs last decides the message shown.
        requireView().requireViewById<TextInputLayout>(ViewIds.new_team_member_input_layout).run {
            error =
                getString(R.string.create_team_at_least_one_email_required)
        }
    }

    override fun showTeamName(name: String) {
        requireView().requireViewById<MaterialEditText>(ViewIds.team_name_edit_field).run {
            // setText fires the team-name watcher, so showing a name also sends it back through
            // presenter.onTeamNameChanged.
            setText(name)
        }

        // An empty name focuses the field and asks for the soft keyboard. SHOW_IMPLICIT is an
        // implicit request, so the system may decline to show the keyboard.
        if (name.isEmpty()) {
            requireView().requireViewById<MaterialEditText>(ViewIds.team_name_edit_field).requestFocus()

            val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(requireView().requireViewById<MaterialEditText>(ViewIds.team_name_edit_field), InputMethodManager.SHOW_IMPLICIT)

        }
    }
}
