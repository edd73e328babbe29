/*
 * Builds an alert with only an OK button once, in the constructor. The menu item's enabled state
 * is tied to the dialog's show and dismiss events, so repeated calls to show reuse the same
 * dialog.
 */
package com.server.auditor.ssh.client.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MenuItem;

import com.server.auditor.ssh.client.R;

/**
 * Tells that the edited item has changes the server doesn't have yet. The menu item that opens it
 * is disabled while it shows, so that it opens once.
 */
public class UnsyncedDialog {

    private final AlertDialog dialog;

    public UnsyncedDialog(Activity activity, String title, MenuItem item) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(R.string.unsynced_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        // The item is disabled on show and enabled again on dismiss. Dismiss fires however the
        // dialog closes, whether by OK, back or a tap outside.
        dialog.setOnShowListener(d -> item.setEnabled(false));
        dialog.setOnDismissListener(d -> item.setEnabled(true));
    }

    public void show() {
        dialog.show();
    }
}
