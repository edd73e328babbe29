package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.e0;

import com.server.auditor.ssh.client.billing.SubscriptionPresenter;

/**
 * Holds one event stream of SubscriptionPresenter values for observers.
 */
public class NavigationViewModel2 extends ViewModel {

    private e0<SubscriptionPresenter> eventLiveData = new e0<>();

    public NavigationViewModel2() {
        // Starts the stream with a null value, so observers must handle null.
        resetEvent();
    }

    private void resetEvent() {
        eventLiveData.b(null);
    }

    public e0<SubscriptionPresenter> getEventLiveData() {
        return eventLiveData;
    }

}
