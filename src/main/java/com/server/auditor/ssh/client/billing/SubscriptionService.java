/*
 * Contract for a billing backend. Plans are passed as "monthly" or "yearly", and the presenter
 * treats an empty token as nothing owned.
 */
package com.server.auditor.ssh.client.billing;

import android.content.Intent;

public interface SubscriptionService {
    String getSku();
    boolean isBillingReady();
    String getToken();
    void onDestroy();
    BillingPrice getBillingPrice(String sku);
    void purchase(String sku);
    boolean isSubscribed();
    String getPriceText(String sku);
    void setCallback(SubscriptionCallback callback);
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
    boolean isSubscriptionActive();
}
