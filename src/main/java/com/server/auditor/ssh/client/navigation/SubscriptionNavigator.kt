/*
 * Reads the stored expired_screen_type and, for expired plans, takes the user to an
 * expired-subscription screen. It returns true when it did so and false when the caller should
 * carry on.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import com.server.auditor.ssh.client.app.TermiusStorage

object SubscriptionNavigator {
    @JvmStatic
    fun showTrialExpired(activity: Activity, insensitiveKeyValueRepository: SharedPreferences = TermiusStorage.getInstance().appPreferences) : Boolean {
        // The promo flag only gates the individual trial types; this method reads it but never
        // sets it.
        val isTrialPromoShowed = insensitiveKeyValueRepository.getBoolean("IS_TRIAL_PROMO_SHOWED", false)
        // A missing key gives an empty string, which falls to else and returns false, the same as
        // PREMIUM.
        return when (insensitiveKeyValueRepository.getString("expired_screen_type", "") as String) {
            "TEAM_MEMBER", "TEAM_OWNER" -> {
                // Team plans get their own expired screen, and the calling activity is finished.
                val intent = Intent(activity, TeamSubscriptionExpiredActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                activity.startActivity(intent)
                activity.finish()
                true
            }
            "TRIAL", "GITHUB_TEACHER", "GITHUB_STUDENT" ->
                if (!isTrialPromoShowed) {
                    TermiusTrialExpiredActivity.Companion.launchIfTrialExpired(activity)
                    true
                } else false
            "TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS", "TRIAL_TEAM_OWNER" -> {
                // Trial team owners are sent to the expired screen on every call, whatever the
                // promo flag says.
                TermiusTrialExpiredActivity.Companion.launchIfTrialExpired(activity)
                true
            }
            "PREMIUM" -> false
            else -> false
        }
    }
}
