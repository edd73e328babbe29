/*
 * Holds constants only; its private constructor prevents any instance from being made.
 */
package com.server.auditor.ssh.client.billing;

/**
 * The subscriptions' product ids.
 */
public final class ProSkus {

    public static final String DEFAULT_SKU = "premium_monthly";

    private ProSkus() {
    }
}
