/*
 * Declarations only: a screen drives the four interactor calls and hears every outcome through
 * ChangeEmailView callbacks, not through return values.
 */
package com.server.auditor.ssh.client.app.interactor

import android.os.Bundle

/**
 * Changes the account's email on the server (with the password and, when asked, a two-factor
 * code) and tells its view how that went.
 */
interface ChangeEmailInteractor {
    fun changeEmail(newEmail: String, password: String)
    fun requestCurrentEmailForChange()
    fun onChangeEmailResult(requestCode: Int, data: Bundle)
    fun submitAuthyCode(code: String)

    interface ChangeEmailView {
        fun showCurrentEmail(email: String)
        fun onAuthyCodeRequired()
        fun onAuthyCodeError(error: String?)
        // Returns the email that was tried, with a separate nullable message for each field.
        fun onChangeEmailError(email: String, emailError: String?, passwordError: String?)
        fun onEmailChanged()
    }
}
