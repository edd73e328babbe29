/*
 * Opens the explanatory web page about password checking when the info link is tapped. It reaches
 * the fragment through the result handler and that handler's click listener.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View

import com.server.auditor.ssh.client.R

class HowWeCheckLinkListener(private val handler: HibpResultHandler) : View.OnClickListener {
    override fun onClick(view: View?) {
        val learnMoreUrl = handler.listener.fragment.getString(R.string.how_we_check_passwords)
        val learnMoreIntent =
            Intent(Intent.ACTION_VIEW, Uri.parse(learnMoreUrl))
        // Nothing happens if the fragment is no longer attached to an activity.
        handler.listener.fragment.activity?.run {
            // If no installed app can handle the URL, a dialog shows the address instead of
            // startActivity being called.
            if (learnMoreIntent.resolveActivity(packageManager) != null) {
                handler.listener.fragment.startActivity(learnMoreIntent)
            } else {
                AlertDialog.Builder(this)
                    .setTitle(R.string.message_could_not_open_browser)
                    .setMessage(learnMoreUrl)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        }
    }
}
