/*
 * Declares only the two preference keys that other screens read and write; no layout is set here.
 */
package com.server.auditor.ssh.client.onboarding

import androidx.appcompat.app.AppCompatActivity

/**
 * The onboarding's welcome screen; its keys mark what a user went through.
 */
class WelcomeActivity : AppCompatActivity() {

    companion object {
        const val USER_PASSWORD_KEY = "user_password_key"
        const val KEY_ONBOARDING_PASSED = "key_onboarding_passed"
    }
}
