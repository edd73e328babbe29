package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.features.billing.purchase.plans.SubscriptionPlan;
import com.server.auditor.ssh.client.models.Host;

/**
 * Holds the host, the chosen subscription plan and a loading flag for screens that share this view
 * model.
 */
public class NavigationViewModel extends androidx.lifecycle.ViewModel {
    private androidx.lifecycle.e0<Host> host;
    private androidx.lifecycle.e0<SubscriptionPlan> selection;
    private androidx.lifecycle.e0<Boolean> loading;

    public NavigationViewModel() {
        this.host = new androidx.lifecycle.e0<>();
        this.selection = new androidx.lifecycle.e0<>();
        this.loading = new androidx.lifecycle.e0<>();
        // Loading starts as false rather than null, so isLoading returns false before any
        // setLoading call.
        this.loading.b(false);
    }

    public void resetLoading() {
        this.loading.b(false);
    }

    public Host getHost() {
        return host.a();
    }

    public SubscriptionPlan getSelection() {
        return selection.a();
    }

    public Boolean isLoading() {
        return loading.a();
    }

    public void setLoading(boolean loading) {
        this.loading.b(loading);
    }

    public void setSelection(SubscriptionPlan selection) {
        this.selection.b(selection);
    }

    public void setHost(Host host) {
        this.host.b(host);
    }

    /**
     * Stores null rather than dropping the holder, so getHost returns null after this call.
     */
    public void clearHost() {
        this.host.b(null);
    }

    public void clearSelection() {
        this.selection.b(null);
    }
}
