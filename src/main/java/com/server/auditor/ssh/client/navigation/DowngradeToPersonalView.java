/*
 * Declares a view contract: a listener receives five user events (dismiss, primary, secondary,
 * sharing done, retry), the view offers three navigation calls, and three single-method callback
 * types are defined.
 */
package com.server.auditor.ssh.client.navigation;

public interface DowngradeToPersonalView {

    interface Listener {
        void onDismiss();

        void onSecondaryAction();

        void onPrimaryAction();

        void onSharingDone();

        void onRetry();
    }

    void setListener(Listener listener);

    void navigateNext();

    void navigateBack();

    void navigateToShare();

    interface OnMoveCallback {
        void onMove();
    }

    interface OnCancelCallback {
        void onCancel();
    }

    interface OnDoneCallback {
        void onConfirm();
    }

}
