/*
 * Each button sets its result code and finishes. The back key is left to the default, which
 * finishes with RESULT_CANCELED because no result was set.
 */
package com.server.auditor.ssh.client.onboarding

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds

/**
 * Asked before a team member logs in with data not yet synced: keep it (RESULT_OK) or remove it
 * first (RESULT_REMOVE_DATA); going back cancels the log-in.
 */
class TeamLoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.team_login_activity)
        findViewById<android.view.View>(ViewIds.message_keep_data_team_login).setOnClickListener { finishWith(Activity.RESULT_OK) }
        findViewById<android.view.View>(ViewIds.dismiss_team_login).setOnClickListener { finishWith(RESULT_REMOVE_DATA) }
    }

    private fun finishWith(resultCode: Int) {
        setResult(resultCode)
        finish()
    }

    companion object {
        /**
         * Distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so callers can tell the three
         * outcomes apart.
         */
        const val RESULT_REMOVE_DATA = -32
    }
}
