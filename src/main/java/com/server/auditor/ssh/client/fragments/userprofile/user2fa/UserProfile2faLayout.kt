/*
 * Shows the stored two-factor flag and hides the row when no API key is stored. A tap asks the
 * activity-scoped UserProfileViewModelImpl to switch the flag. Nothing here observes the flag, so
 * refresh has to be called again to show a change.
 */
package com.server.auditor.ssh.client.fragments.userprofile.user2fa

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileViewModelImpl

/**
 * The profile's two-factor row: whether the account asks for a code at log-in; a tap turns it
 * on or off through the profile's view model.
 */
class UserProfile2faLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        setOnClickListener {
            // The activity's ViewModelProvider hands the same instance to every caller scoped to
            // that activity. The cast requires the context to be a FragmentActivity.
            ViewModelProvider(context as FragmentActivity)[UserProfileViewModelImpl::class.java].onTwoFactorClicked()
        }
    }

    fun refresh() {
        val enabled = TermiusStorage.getInstance().preferences.getBoolean("settings_two_factor_enabled", false)
        // The status text is optional; without a two_factor_status child, only the visibility
        // updates.
        findViewById<TextView>(R.id.two_factor_status)?.setText(if (enabled) R.string.two_factor_on else R.string.two_factor_off)
        visibility = if (TermiusStorage.getInstance().apiKey == null) GONE else VISIBLE
    }
}
