/*
 * Holds a SubscriptionPresenter LiveData that starts as null. The getter returns the mutable
 * holder itself, so any caller can set values as well as observe.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.server.auditor.ssh.client.billing.SubscriptionPresenter;

public class NavigationViewModel2 extends ViewModel {

    private MutableLiveData<SubscriptionPresenter> eventLiveData = new MutableLiveData<>();

    public NavigationViewModel2() {
        resetEvent();
    }

    private void resetEvent() {
        eventLiveData.setValue(null);
    }

    public MutableLiveData<SubscriptionPresenter> getEventLiveData() {
        return eventLiveData;
    }

}
