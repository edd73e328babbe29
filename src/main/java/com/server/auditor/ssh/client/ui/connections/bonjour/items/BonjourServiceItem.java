/*
 * Wraps one NsdServiceInfo that discovery found, together with its list position. getInfo hands
 * the info on to whoever reads it.
 */
package com.server.auditor.ssh.client.ui.connections.bonjour.items;

import android.net.nsd.NsdServiceInfo;

/**
 * A service found on the local network.
 */
public class BonjourServiceItem extends BonjourItem {

    private final NsdServiceInfo info;
    private final int position;

    public BonjourServiceItem(NsdServiceInfo info, int position) {
        this.info = info;
        this.position = position;
    }

    public NsdServiceInfo getInfo() {
        return info;
    }

    @Override
    public String getTitle() {
        // The advertised service name, not a host name or address.
        return info.getServiceName();
    }
}
