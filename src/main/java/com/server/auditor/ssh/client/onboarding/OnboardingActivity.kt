/*
 * Both buttons open LoginActivity for a result, and the intent action tells it whether to log in
 * or register. onActivityResult then passes any result that is not cancelled straight back to
 * whoever called start.
 */
package com.server.auditor.ssh.client.onboarding

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity

/**
 * The onboarding's screens, opened from the editors for a result: log in or sign up, and the
 * log-in screen's result goes back to the caller.
 */
class OnboardingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.onboarding_activity)
        findViewById<android.view.View>(ViewIds.login).setOnClickListener { startLogin("sa_action_login") }
        findViewById<android.view.View>(ViewIds.create_account_button).setOnClickListener { startLogin("sa_action_registration") }
    }

    private fun startLogin(action: String) {
        startActivityForResult(Intent(this, LoginActivity::class.java).setAction(action), REQUEST_LOGIN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled log-in leaves this screen open so the user can choose again. Any other code
        // is handed back with its data, and the screen closes.
        if (requestCode == REQUEST_LOGIN && resultCode != Activity.RESULT_CANCELED) {
            setResult(resultCode, data)
            finish()
        }
    }

    companion object {
        private const val REQUEST_LOGIN = 1

        @JvmStatic
        fun start(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, OnboardingActivity::class.java), requestCode)
        }
    }
}
