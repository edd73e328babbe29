/*
 * Holds a pro flag as LiveData. It starts false and billing code sets it true after a purchase or
 * a saved token.
 */
package com.server.auditor.ssh.client.billing;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SubscriptionViewModel extends ViewModel {
    /**
     * Set to true by PlayBillingSubscriptionService and by SubscriptionPresenter.
     */
    private MutableLiveData<Boolean> proState = new MutableLiveData<>();

    public SubscriptionViewModel() {
        super();
        proState.setValue(false);
    }

    public MutableLiveData<Boolean> getProState() {
        return proState;
    }
}
