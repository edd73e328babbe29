/*
 * Notifies a screen when subscription prices have loaded and when a purchase completes.
 */
package com.server.auditor.ssh.client.billing;

public interface SubscriptionCallback {
     void onSkusLoaded();
     void onPurchased();
}
