package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

import kotlin.jvm.internal.Intrinsics;

/**
 * Counts pending analytics releases.
 */
public final class ReleaseCounter {
    /**
     * Never raised by this class, so only a value set elsewhere makes releaseAll do work.
     */
    private int pending = 0;

    /**
     * Release all pending calls
     *
     * @param instance provider instance
     */
    public final void releaseAll(AnalyticsTracker instance) {
        Intrinsics.checkParameterIsNotNull(instance, "instance");

        // Calls release once per pending item and leaves the count at zero; with none pending
        // nothing is called.
        while (pending > 0) {
            instance.sendEvents();
            pending--;
        }
    }

    public final int getPending() {
        return pending;
    }

    // Intentionally does nothing.
    public final void setEnabled(boolean enabled) {
    }
}
