/*
 * Wraps one AlertDialog.Builder; each method sets texts on that same builder and returns it, so
 * calls chain and a later call's message replaces an earlier one.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.app.AlertDialog;

import com.server.auditor.ssh.client.R;

/**
 * Fills in the app's dialogs on a given builder.
 */
public class DialogBuilderHelper {

    private final AlertDialog.Builder builder;

    public DialogBuilderHelper(AlertDialog.Builder builder) {
        this.builder = builder;
    }

    public AlertDialog.Builder createLogoutConfirmation() {
        return builder.setTitle(R.string.logout_confirmation_title).setMessage(R.string.logout_confirmation_message);
    }

    public AlertDialog.Builder setupDeleteGroupsDialog() {
        return builder.setMessage(R.string.delete_groups_message);
    }

    // The dialog with the app's plain look.
    public AlertDialog.Builder styled() {
        // Adds nothing; the builder is returned as it stands.
        return builder;
    }
}
