/*
 * Hands every caller greenrobot's process-wide default EventBus, so posts and registrations all
 * meet on one instance.
 */
package com.server.auditor.ssh.client.utils;

/**
 * The app's one event bus.
 */
public final class EventBus {

    private EventBus() {
    }

    public static org.greenrobot.eventbus.EventBus getInstance() {
        return org.greenrobot.eventbus.EventBus.getDefault();
    }
}
