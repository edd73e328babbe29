/*
 * Shared dialog button listener that cancels the dialog it belongs to; a null dialog is ignored.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.content.DialogInterface

object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
        dialogInterface?.cancel()
    }
}
