/*
 * Contract between the account-fetch presenter and its screens. A view attaches to receive
 * progress, offline, retry and success calls plus a message LiveData. Error fragments implement
 * the one-method cancel or close listeners.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.LiveData;

public interface FetchingAccountPresenter {

    void attachView(FetchingAccountView view);

    void showError(String message);

    void retry();

    void cancel();

    interface FetchingAccountView {
        void showOffline();

        void showRetry();

        void showProgress();

        void hideProgress();

        void onSuccess();

        void observeMessage(LiveData<String> data);
    }

    interface CancelListener {
        void onCancel();
    }

    interface CloseListener {
        void onClose();
    }
}
