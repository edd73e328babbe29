/*
 * Reads the connectivity state once per call and answers at once, on the caller's thread, through
 * the callback.
 */
package com.server.auditor.ssh.client.utils

import android.content.Context
import android.net.ConnectivityManager
import com.server.auditor.ssh.client.app.TermiusApplication

/**
 * Tells its callback whether the device has a network connection.
 */
object ConnectionChecker {

    @JvmStatic
    fun checkConnection(callback: (Boolean) -> Unit) {
        val manager = TermiusApplication.getTermiusAppContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, activeNetworkInfo is null, and the safe call turns that into
        // false. The callback runs exactly once.
        callback(manager.activeNetworkInfo?.isConnected == true)
    }
}
