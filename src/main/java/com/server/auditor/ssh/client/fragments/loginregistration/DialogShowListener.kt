/*
 * Used as a dialog's show listener. The colours are set in onShow because an AlertDialog's buttons
 * exist only once it is shown.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.utils.ThemeUtils

/**
 * Colours a dialog's buttons with the theme's accent once it shows.
 */
class DialogShowListener(private val dialog: AlertDialog, private val context: Context) : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface?) {
        val color = ThemeUtils.getColorFromAttr(context, R.attr.colorAccent)
        // ?. skips a button the dialog doesn't have, such as a missing negative button.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(color)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(color)
    }
}
