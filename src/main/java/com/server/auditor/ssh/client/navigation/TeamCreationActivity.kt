/*
 * Runs team creation: onCreate shows CreateNewTeamFragment in the container. onEmailEntered checks
 * connectivity, shows a progress dialog and sends the team-creation-instructions request on a
 * single background thread. It then either swaps in TeamInvitationSentFragment or finishes with
 * RESULT_CANCELED. All follow-up UI work runs in a main-thread scope that onDestroy cancels.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.Toast
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.crypto.keys.KeyHelper
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import com.server.auditor.ssh.client.utils.ConnectionChecker
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors

class TeamCreationActivity : TransparentStatusBarActivity(), TeamCreationInterface {
    /**
     * One-thread pool, so requests run off the main thread and one at a time.
     */
    private val dispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()

    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    override fun getThemeStatusColor() = 1

    /**
     * Called before super.onCreate; when R.bool.isTablet is false the screen is locked to
     * portrait, otherwise rotation is left free.
     */
    private fun applyOrientationPolicy() {
        if (!resources.getBoolean(R.bool.isTablet))
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onEmailEntered(email: String) {
        val dialogHelper = ProgressDialogHelper("Sending invite")

        ConnectionChecker.checkConnection { isNetwork ->
            scope.launch {
                // Without network only a toast is shown; the dialog has not been opened yet, so
                // nothing needs dismissing.
                if (!isNetwork) {
                    Toast.makeText(this@TeamCreationActivity, "Network is unreachable! Try later.", Toast.LENGTH_SHORT).show()
                    return@launch
                }
                dialogHelper.show(this@TeamCreationActivity)

                // The API key is read from storage and the request is executed synchronously on
                // the single-thread dispatcher; any exception becomes false, the same as a
                // response outside the 2xx range.
                val success = withContext(dispatcher) {
                    try {
                        val key = TermiusStorage.getInstance().keyValueStorage
                        val codeApiKey = KeyHelper.ApiKeyCrypto.getApiKey(key)
                        RetrofitHelper.getAuthSyncRestInterface(codeApiKey).requestTeamCreationInstructions(email).execute().isSuccessful
                    } catch (e: Exception) {
                        false
                    }
                }
                dialogHelper.dismiss()

                if (success)
                    // commitAllowingStateLoss lets the swap go through even if the activity state
                    // was saved while the request ran.
                    supportFragmentManager.beginTransaction().replace(R.id.container, TeamInvitationSentFragment()).commitAllowingStateLoss()
                else {
                    Toast.makeText(this@TeamCreationActivity, "Bad request", Toast.LENGTH_SHORT).show()
                    // The caller gets RESULT_CANCELED when the invitation could not be requested.
                    setResult( Activity.RESULT_CANCELED)
                    finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        applyOrientationPolicy()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.team_creation_activity_layout)
        supportFragmentManager.beginTransaction().replace(R.id.container, CreateNewTeamFragment()).commit()
    }

    override fun onDestroy() {
        // Cancelling the scope keeps a pending coroutine from dismissing the dialog, swapping
        // fragments or finishing after the activity is gone.
        scope.cancel()
        super.onDestroy()
    }
}
