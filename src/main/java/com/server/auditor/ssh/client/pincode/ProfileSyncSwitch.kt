/*
 * Passed as the callback to ConnectionChecker.checkConnection: with a connection it starts profile
 * and bulk sync, and without one it sets the sync settings mode to "offline".
 */
package com.server.auditor.ssh.client.pincode

import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.TermiusStorage

object ProfileSyncSwitch : (Boolean) -> Unit {
    private fun applySyncMode(hasConnection: Boolean) {
        if (hasConnection) {
            SAFactory.getInstance().syncManager.startProfileAndBulkSync()
        } else {
            TermiusStorage.getInstance().syncSettings.setMode("offline")
        }
    }

    override operator fun invoke(hasConnection: Boolean) {
        applySyncMode(hasConnection)
    }

}
