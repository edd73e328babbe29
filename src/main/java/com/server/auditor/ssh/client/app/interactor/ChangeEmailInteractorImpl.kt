/*
 * Drives the change-email flow: it reads the stored current email for display, sends a change
 * request through the sync manager with the password passed through HexEncoder.encode, and turns
 * the result bundle into view callbacks. The last request model is kept in newEmailModel, so a
 * two-factor code can be attached and the same request resent, and so result handling knows which
 * email was requested. Coroutines run in a Main-dispatcher scope and switch to Default for
 * encoding and storage access. On success, the stored API key's username is updated before the
 * view is told.
 */
package com.server.auditor.ssh.client.app.interactor

import android.os.Bundle
import com.google.gson.Gson
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.encryption.HexEncoder
import com.server.auditor.ssh.client.crypto.keys.KeyHelper
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangeEmailModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.ChangeEmailErrorModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChangeEmailInteractorImpl(
    private val keyValueStorage: KeyValueStorage,
    private val callback: ChangeEmailInteractor.ChangeEmailView
) : ChangeEmailInteractor {

    private val gson = Gson()
    /**
     * Holds an empty placeholder until changeEmail runs; submitAuthyCode and the result handler
     * use whatever request was sent last.
     */
    private var newEmailModel: ChangeEmailModel = ChangeEmailModel("", "")

    /**
     * With a SupervisorJob, one failed launch does not cancel the scope for later calls.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    override fun changeEmail(newEmail: String, password: String) {
        scope.launch {
            // Encoding and sending happen off the main thread; the outcome arrives later through
            // onChangeEmailResult.
            withContext(Dispatchers.Default) {
                val encryptedPassword = HexEncoder.encode(password)
                requestEmailChange(ChangeEmailModel(newEmail, encryptedPassword))
            }
        }
    }

    override fun requestCurrentEmailForChange() {
        scope.launch {
            callback.showCurrentEmail(
                withContext(Dispatchers.Default) {
                    // Reads the stored entry under this fixed key and decodes the returned bytes
                    // as UTF-8 for the view.
                    keyValueStorage.read(
                        "6170695F757365726E616D65", ByteArray(0)
                    ).toString(Charsets.UTF_8)
                }
            )
        }
    }

    private fun requestEmailChange(changeEmailModel: ChangeEmailModel) {
        this.newEmailModel = changeEmailModel
        SAFactory.getInstance().getSyncManager().requestChangeEmail(changeEmailModel)
    }

    override fun onChangeEmailResult(requestCode: Int, data: Bundle) {
        scope.launch {
            // A missing is_successful flag reads as false, so it is handled as a failure.
            val isSuccess = data.getBoolean("is_successful")
            if (!isSuccess) {
                val errorMessage =
                    data.getString("bundle_error_body", "")
                // Gson returns null for an empty body, and the null checks below handle that case.
                val changeErrorEmailModel = gson.fromJson(
                    errorMessage, ChangeEmailErrorModel::class.java
                )
                // 487: two-factor authentication response
                if (requestCode == 487) {
                    if (changeErrorEmailModel != null) {
                        val errorModel = data.getParcelable<ChangeEmailModel>(
                            "bundle_user_object"
                        )
                        // Both the flag and a user object in the bundle are needed. Example: if
                        // the flag is true but bundle_user_object is absent, the isAuthyCode check
                        // runs instead.
                        if (changeErrorEmailModel.isAuthiCodeRequired && errorModel != null) {
                            callback.onAuthyCodeRequired()
                        } else if (changeErrorEmailModel.isAuthyCode) {
                            callback.onAuthyCodeError(
                                changeErrorEmailModel.authyError
                            )
                        } else {
                            callback.onChangeEmailError(
                                newEmailModel.email, "Unknown 2fa code error. Please contact the support team.", ""
                            )
                        }
                    } else {
                        callback.onChangeEmailError(
                            newEmailModel.email, "Unknown 2fa error, response is empty. Please contact the support team.", ""
                        )
                    }
                } else if (requestCode == 400) {
                    if (changeErrorEmailModel != null) {
                        callback.onChangeEmailError(
                            newEmailModel.email, changeErrorEmailModel.emailErrorMessage, changeErrorEmailModel.passwordErrorMessage
                        )
                    } else {
                        callback.onChangeEmailError(
                            newEmailModel.email, "Unknown error. Please contact the support team.", ""
                        )
                    }
                }
            } else {
                // Only on success is the stored API key's username replaced with the requested
                // email and saved; if no key is stored, the view is still notified.
                withContext(Dispatchers.Default) {
                    val apiKey = TermiusStorage.getInstance().getApiKey()
                    if (apiKey != null) {
                        apiKey.username = newEmailModel.email
                        KeyHelper.ApiKeyCrypto.saveApiKey(keyValueStorage, apiKey)
                    }
                }
                callback.onEmailChanged()
            }
        }
    }

    override fun submitAuthyCode(
        code: String
    ) {
        // Attaches the code to the last sent model and resends it on the caller's thread; if
        // changeEmail has not run before this, the empty placeholder is sent.
        newEmailModel.authyToken = code
        requestEmailChange(newEmailModel)
    }

}
