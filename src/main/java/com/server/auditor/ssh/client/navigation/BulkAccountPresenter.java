/*
 * Drives the screen that waits for the profile and bulk sync. Creating the presenter clears the
 * shared status LiveData held by TermiusStorage and starts the sync; attachView lets the view
 * observe that status; showError turns each status string into a view call. The presenter and the
 * sync share state only through that LiveData. attachView must run before showError, because
 * mainView stays null until a view is attached.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.TermiusStorage;

public final class BulkAccountPresenter extends ViewModel implements FetchingAccountPresenter {
    private FetchingAccountPresenter.FetchingAccountView mainView;

    // Fetches the account and its data once, when the screen first opens.
    public BulkAccountPresenter() {
        // Clearing the status first means an observer never sees a result left from an earlier
        // sync. MutableLiveData.setValue must run on the main thread, so the presenter has to be
        // created there.
        TermiusStorage.getInstance().getBulkAccountResult().setValue("");
        retry();
    }

    @Override
    public void attachView(FetchingAccountPresenter.FetchingAccountView fetchingAccountView) {
        // The view is kept for showError and routeByExpiredScreen. The status stream is handed to
        // the view to observe; the presenter does not observe it.
        mainView = fetchingAccountView;
        TermiusStorage termiusStorage = TermiusStorage.getInstance();
        MutableLiveData<String> syncResult = termiusStorage.getBulkAccountResult();
        fetchingAccountView.observeMessage(syncResult);
    }

    @Override
    public void cancel() {
    }

    @Override
    public void retry() {
        // Each call starts a new sync, so the constructor and every retry run the same path.
        SAFactory saFactory = SAFactory.getInstance();
        saFactory.getSyncManager().startProfileAndBulkSync();
    }

    @Override
    public void showError(String status) {
        // status must not be null, since hashCode is called on it. The hash only narrows the
        // choice and the equals check inside each case decides, so any other string changes
        // nothing on screen. Both "" and "processing" show progress.
        switch (status.hashCode()) {
            case -1867169789:
                if (status.equals("success"))
                    routeByExpiredScreen();
                break;
            case -1548612125:
                if (status.equals("offline"))
                    mainView.showOffline();
                break;
            case -1281977283:
                if (status.equals("failed"))
                    mainView.showRetry();
                break;
            case 0:
                if (status.equals(""))
                    mainView.showProgress();
                break;
            case 422194963:
                if (status.equals("processing"))
                    mainView.showProgress();
                break;
            default:
        }
    }

    /**
     * The callback runs at once and the listener is not stored.
     */
    public void attachListener(CloseListener closeListener) {
        closeListener.onClose();
    }

    public void attachListener(CancelListener cancelListener) {
        cancelListener.onCancel();
    }

    private void routeByExpiredScreen() {
        TermiusStorage termiusStorage = TermiusStorage.getInstance();
        // A missing key reads as "", so with no stored value the view gets onSuccess. Any
        // non-empty value, such as "x", leads to hideProgress instead.
        CharSequence string = termiusStorage.getPreferences().getString("expired_screen_type", "");

        boolean isEmpty = string == null || string.length() == 0;

        if (isEmpty)
            mainView.onSuccess();
        else
            mainView.hideProgress();
    }
}
