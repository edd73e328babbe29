/*
 * One static method builds a new PlayBillingSubscriptionService for the given Activity on each
 * call; the private constructor prevents instances.
 */
package com.server.auditor.ssh.client.billing;

import android.app.Activity;

/**
 * Makes the billing back end for a screen: Play billing, which reports itself unavailable where
 * there is no store.
 */
public final class SubscriptionServiceFactory {
    private SubscriptionServiceFactory() {
    }

    public static SubscriptionService create(Activity activity) {
        return new PlayBillingSubscriptionService(activity);
    }
}
