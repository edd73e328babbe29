/*
 * Shows a warning dialog with an icon, a title and a message. Only the OK button runs the caller's
 * listener, and cancel just closes the dialog. Nothing is kept between calls.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.server.auditor.ssh.client.R;

public class RepeatWarningDialog {

    public static void show(Context context, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setIcon(R.drawable.ic_warning_grey600_36dp)
                .setTitle(R.string.repeat_dialog_title)
                .setMessage(R.string.repeat_dialog_message)
                .setPositiveButton(R.string.repeat_dialog_ok, okListener)
                .setNegativeButton(R.string.cancel, null).show();
    }
}
