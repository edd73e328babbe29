/*
 * A non-instantiable holder. Every call builds a new MessagingWrapper and ignores the context,
 * since the wrapper reads the shared storage itself.
 */
package com.server.auditor.ssh.client.notifications;

import android.content.Context;

/**
 * Gives the push messaging of this device (the same for every context).
 */
public final class MessagingServicesFactory {

    private MessagingServicesFactory() {
    }

    public static MessagingWrapper getMessagingService(Context context) {
        return new MessagingWrapper();
    }
}
