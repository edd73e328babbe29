/*
 * Starts the password breach check when its link is tapped, switching the fragment's feedback area
 * to a progress state first.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.view.View

import com.google.android.material.button.MaterialButton
import com.nulabinc.zxcvbn.Strength
import com.server.auditor.ssh.client.ViewIds

class HibpCheckClickListener(val fragment: RegistrationFragment, val strength: Strength): View.OnClickListener{
    override fun onClick(view: View?) {
        fragment.requireView().findViewById<MaterialButton>(ViewIds.login_button).isEnabled =
            fragment.passwordStrengthViewModel.password != "restricted-registration"
        fragment.hidePasswordStrengthMessages()
        fragment.showHibpProgress()
        // The handler keeps this listener so it can reach the fragment and overwrite the captured
        // strength's score.
        fragment.checkPasswordBreachWith(HibpResultHandler(this))
    }
}
