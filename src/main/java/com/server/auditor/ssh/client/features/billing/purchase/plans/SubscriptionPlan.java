package com.server.auditor.ssh.client.features.billing.purchase.plans;

/**
 * A subscription plan the user picks on the plans screens (held by NavigationViewModel).
 */
public class SubscriptionPlan {
}
