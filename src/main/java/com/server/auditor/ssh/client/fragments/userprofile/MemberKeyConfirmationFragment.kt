/*
 * Shows the user's personal public key and a SHA-256 fingerprint of it, both as Base64 text, under
 * a toolbar with a back arrow. onCreateView inflates the layout, and onViewCreated then sets up
 * the toolbar and fills the text views from the key bytes held in storage. If storage holds no
 * key, the views keep whatever the layout gives them.
 */
package com.server.auditor.ssh.client.fragments.userprofile

import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.app.TermiusStorage
import java.security.MessageDigest
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

class MemberKeyConfirmationFragment : Fragment() {

    /**
     * Coroutines launched for the QR image view run on this single-thread dispatcher, so they run
     * off the main thread and one at a time.
     */
    private val scope = Executors.newFixedThreadPool(1).asCoroutineDispatcher()

    private fun setupToolbar() {
        // requireView throws until onCreateView has returned a view, so this may only be called
        // from onViewCreated or later.
        val toolbar: Toolbar = requireView().requireViewById(ViewIds.toolbar)
        toolbar.title = "Team public keys"
        toolbar.setNavigationIcon(R.drawable.arrow_left_float_light)
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.member_key_confirmation_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel = ViewModelProvider(this)[MemberKeyViewModel::class.java]
        setupToolbar()

        // A null key skips the whole block, so none of the views below are touched.
        TermiusStorage.getInstance().getPersonalPublicKey()?.also { bs ->
            requireView().requireViewById<AppCompatTextView>(ViewIds.public_key_text_view).apply {
                // NO_WRAP keeps the encoded key on one line with no newline characters.
                text = Base64.encodeToString(bs, Base64.NO_WRAP)
            }

            val md = MessageDigest.getInstance("SHA-256") ?: return@also
            // The digest is taken over the raw key bytes, not over the Base64 text shown above.
            val digest = md.digest(bs)

            requireView().requireViewById<AppCompatTextView>(ViewIds.fingerprint_text_view).apply {
                // SHA-256 yields 32 bytes, which Base64 encodes as 44 characters ending in one '='
                // pad.
                text = Base64.encodeToString(digest, Base64.NO_WRAP)

                Base64.encodeToString(digest, Base64.NO_WRAP)
            }

            requireView().requireViewById<AppCompatTextView>(ViewIds.link_text_view).apply {
                text = ""
            }

            requireView().requireViewById<ImageView>(ViewIds.qr_code_image_view).apply {
                // post queues the block on the main thread, so it runs after onViewCreated has
                // returned.
                post {
                    // SupervisorJob keeps a failing child coroutine from cancelling the scope's
                    // other children.
                    CoroutineScope(scope + SupervisorJob()).launch {
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
