/*
 * One instance holds at most one listener at a time. startDiscovery registers the listener with
 * NsdManager for "_ssh._tcp" over DNS-SD and remembers it, and stopDiscovery unregisters it. Found
 * services and failures arrive through the caller's listener.
 */
package com.server.auditor.ssh.client.ui.connections.bonjour.discovery;

import android.content.Context;
import android.net.nsd.NsdManager;

/**
 * Looks for SSH services on the local network through Android's NsdManager.
 */
public class BonjourDiscoverer {

    private static final String SERVICE_TYPE = "_ssh._tcp";

    private final NsdManager nsdManager;
    private NsdManager.DiscoveryListener listener;

    public BonjourDiscoverer(Context context) {
        nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
    }

    public void startDiscovery(NsdManager.DiscoveryListener listener) {
        // Replaces the remembered listener without stopping the old one, so call stopDiscovery
        // before starting again.
        this.listener = listener;
        nsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, listener);
    }

    public void stopDiscovery() {
        // Without a start, or after a stop, this does nothing, so a second call has no effect.
        if (listener != null) {
            nsdManager.stopServiceDiscovery(listener);
            listener = null;
        }
    }
}
