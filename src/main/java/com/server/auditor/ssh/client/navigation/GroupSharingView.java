/*
 * Declares a sharing screen's callbacks: progress, cancellation, error, email display, and retry,
 * cancel, confirm, dismiss and refresh actions.
 */
package com.server.auditor.ssh.client.navigation;

public interface GroupSharingView {
    void showProgress();
    void onSharingCancelled();
    void showError(String error);

    void showEmail(String target);

    void onRetry();
    void onCancel();

    void onConfirm();
    void onDismiss();

    void onRefresh();
}
