/*
 * Starts a log-in as soon as the screen is created and waits for the sync manager's callback,
 * listening from onCreate until onDestroy. A successful log-in goes on to generate keys from the
 * same email and password before the screen finishes. Every failure finishes with RESULT_CANCELED.
 */
package com.server.auditor.ssh.client.onboarding

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.encryption.EncryptionHelper
import com.server.auditor.ssh.client.encryption.HexEncoder
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver

/**
 * What a trial registration returns to: logs in with the new account's email and password, then
 * returns 1 (logged in) or RESULT_CANCELED.
 */
class TrialLoginActivity : AppCompatActivity(), SyncCallbackResultReceiver {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener is added before the log-in starts, so the callback cannot arrive before
        // anyone is listening.
        SAFactory.getInstance().syncManager.addListener(this)
        SAFactory.getInstance().syncManager.startExperimentalLogin(
            UserAuthModel(intent.getStringExtra(EXTRA_EMAIL), passwordHash()))
    }

    override fun onServiceCallback(resultCode: Int, data: Bundle?) {
        // The sync manager reports other actions to the same listener, and only a login answer is
        // handled.
        if (data?.getString("bundle_action") != "action_login") {
            return
        }
        // HTTP 200 and 201 both count as success; any other code cancels.
        if (resultCode == 200 || resultCode == 201) {
            SAFactory.getInstance().syncManager.generateKeys({ finishWith(1) }, object : EncryptionHelper.ErrorCallback {
                override fun onError(message: String) = finishWith(RESULT_CANCELED)
            }, data,
                intent.getStringExtra(EXTRA_EMAIL), passwordHash())
        } else {
            finishWith(RESULT_CANCELED)
        }
    }

    // The password as the server receives it.
    private fun passwordHash() = HexEncoder.encode(intent.getStringExtra(EXTRA_PASSWORD) ?: "")

    private fun finishWith(resultCode: Int) {
        setResult(resultCode)
        finish()
    }

    override fun onDestroy() {
        SAFactory.getInstance().syncManager.removeListener(this)
        super.onDestroy()
    }

    companion object {
        const val EXTRA_EMAIL = "extra_email"
        const val EXTRA_PASSWORD = "extra_password"
    }
}
