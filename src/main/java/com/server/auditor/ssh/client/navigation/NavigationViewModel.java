/*
 * Holds navigation state that survives configuration changes: the chosen host, the selected
 * subscription plan and a loading flag, each in MutableLiveData. Host and selection start empty,
 * and their getters return null until set or after a clear. Loading starts false.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.features.billing.purchase.plans.SubscriptionPlan;
import com.server.auditor.ssh.client.models.Host;

public class NavigationViewModel extends ViewModel {
    private MutableLiveData<Host> host;
    private MutableLiveData<SubscriptionPlan> selection;
    private MutableLiveData<Boolean> loading;

    public NavigationViewModel() {
        this.host = new MutableLiveData<>();
        this.selection = new MutableLiveData<>();
        this.loading = new MutableLiveData<>();
        // Seeded so that isLoading returns false, not null, before any setLoading call.
        this.loading.setValue(false);
    }

    public void resetLoading() {
        this.loading.setValue(false);
    }

    public Host getHost() {
        return host.getValue();
    }

    public SubscriptionPlan getSelection() {
        return selection.getValue();
    }

    public Boolean isLoading() {
        return loading.getValue();
    }

    /**
     * LiveData.setValue must be called on the main thread, and the same holds for every setter and
     * clear method here.
     */
    public void setLoading(boolean loading) {
        this.loading.setValue(loading);
    }

    public void setSelection(SubscriptionPlan selection) {
        this.selection.setValue(selection);
    }

    public void setHost(Host host) {
        this.host.setValue(host);
    }

    public void clearHost() {
        this.host.setValue(null);
    }

    public void clearSelection() {
        this.selection.setValue(null);
    }
}
