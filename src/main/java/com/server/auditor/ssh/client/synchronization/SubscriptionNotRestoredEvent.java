/*
 * Holds a fixed message, set once at construction, that bus listeners read back with getMessage.
 */
package com.server.auditor.ssh.client.synchronization;

/**
 * Posted on the bus when a purchase could not be attached to the account.
 */
public class SubscriptionNotRestoredEvent {
    private final String message;

    public SubscriptionNotRestoredEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
