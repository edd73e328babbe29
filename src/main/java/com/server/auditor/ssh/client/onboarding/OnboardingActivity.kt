package com.server.auditor.ssh.client.onboarding

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/**
 * The onboarding's screens, opened from the editors for a result.
 */
class OnboardingActivity : AppCompatActivity() {

    companion object {
        @JvmStatic
        fun start(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, OnboardingActivity::class.java), requestCode)
        }
    }
}
