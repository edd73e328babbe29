/*
 * Applies the result of a password breach check to the registration screen's feedback views.
 * HibpCheckClickListener creates it and passes it to RegistrationFragment.checkPasswordBreachWith,
 * which forwards it with the password to the view model's startPasswordBreachChecking. The integer
 * it receives selects one of three outcomes: a positive value means the password was found in
 * breaches, zero means it was not, and a negative value is treated as a failed check. Every view
 * lookup goes through the listener's fragment and requireView, so it must run while that fragment
 * still has a view; otherwise requireView throws IllegalStateException.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import com.google.android.material.button.MaterialButton
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import com.server.auditor.ssh.client.utils.analytics.AvoEventTracker
import com.server.auditor.ssh.client.widget.PasswordStrengthBar

/**
 * Implements the function type directly, so an instance can be passed wherever a (result: Int) ->
 * Unit callback is expected.
 */
class HibpResultHandler(val listener: HibpCheckClickListener): (Int) -> Unit {
    override fun invoke(result: Int) {
        // Whatever the result, the check link and the progress row are hidden and the info link is
        // shown; the error branch then hides the info link again.
        listener.fragment.requireView().findViewById<AppCompatTextView>(ViewIds.check_password_hibp_events).visibility =
            View.GONE
        listener.fragment.requireView().findViewById<LinearLayout>(ViewIds.hibp_checking_progress).visibility =
            View.GONE
        listener.fragment.requireView().findViewById<AppCompatTextView>(ViewIds.hibp_info).visibility =
            View.VISIBLE
        // A new link listener is attached on every result, and it points back at this handler so
        // it can reach the fragment.
        listener.fragment.requireView().findViewById<AppCompatTextView>(ViewIds.hibp_info)
            .setOnClickListener(HowWeCheckLinkListener(this))
        when {
            // Breached: both suggestion rows are cleared, the breach warning is shown, and the
            // strength bar drops to its lowest level.
            result > 0 -> {
                listener.fragment.requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_suggestion1).text =
                    ""
                listener.fragment.requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_suggestion1).visibility =
                    View.GONE
                listener.fragment.requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_suggestion2).text =
                    ""
                listener.fragment.requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_suggestion2).visibility =
                    View.GONE
                listener.fragment.requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_warning).text =
                    listener.fragment.getString(R.string.password_was_breached_message)
                listener.fragment.requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_warning).visibility =
                    View.VISIBLE
                // This changes the Strength object captured by the listener. The same instance
                // passed to setStrength then reports score 0, whatever score it had before.
                listener.strength.score = 0
                listener.fragment.requireView().findViewById<PasswordStrengthBar>(ViewIds.password_strength_bar)
                    .setStrength(listener.strength)
                // Unlike the clean and error branches, this one does not force the button on. It
                // applies the same password test used when the check starts.
                listener.fragment.requireView().findViewById<MaterialButton>(ViewIds.login_button).isEnabled = listener.fragment.passwordStrengthViewModel.password != "restricted-registration"
                // Analytics records only the two definite outcomes; the error branch sends no
                // event.
                AnalyticsTracker.getInstance().sendHibpCheckResult(AvoEventTracker.LeakedState.YES)
            }
            // Clean: the warning is cleared, and the not-breached message takes the first
            // suggestion row. The strength bar keeps its current score.
            result == 0 -> {
                listener.fragment.requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_warning).text =
                    ""
                listener.fragment.requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_warning).visibility =
                    View.GONE
                listener.fragment.requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_suggestion1).text =
                    listener.fragment.getString(R.string.password_is_not_pwned_message)
                listener.fragment.requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_suggestion1).visibility =
                    View.VISIBLE
                listener.fragment.requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_suggestion2).text =
                    ""
                listener.fragment.requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_suggestion2).visibility =
                    View.GONE
                // The button is forced on unconditionally here, unlike in the breached branch.
                listener.fragment.requireView().findViewById<MaterialButton>(ViewIds.login_button).isEnabled =
                    true
                AnalyticsTracker.getInstance().sendHibpCheckResult(AvoEventTracker.LeakedState.NO)
            }
            else -> {
                // Any negative result lands here. The check link is shown again with the same
                // Strength so the user can retry, and an error message replaces the feedback.
                listener.fragment.showHibpCheckButtonFor(listener.strength)
                listener.fragment.requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_warning).text =
                    listener.fragment.getString(R.string.hibp_checking_something_went_wrong)
                listener.fragment.requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_warning).visibility =
                    View.VISIBLE
                listener.fragment.requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_suggestion1).text =
                    ""
                listener.fragment.requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_suggestion1).visibility =
                    View.GONE
                listener.fragment.requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_suggestion2).text =
                    ""
                listener.fragment.requireView().findViewById<AppCompatTextView>(ViewIds.password_strength_suggestion2).visibility =
                    View.GONE
                // The info link shown at the top of invoke is hidden again, so a failed check
                // leaves no info link on screen.
                listener.fragment.requireView().findViewById<AppCompatTextView>(ViewIds.hibp_info).visibility =
                    View.GONE
                // After a failed check, registration is still allowed.
                listener.fragment.requireView().findViewById<MaterialButton>(ViewIds.login_button).isEnabled =
                    true
            }
        }
    }

}
