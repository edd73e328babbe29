/*
 * Implements NavigationListener around a ListenerManager from SshNavigationDrawerActivity. It
 * keeps that manager in a final field set at construction and declares no methods itself.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.features.drawer.listeners.NavigationListener;

public final class NavigationListenerAdapter implements NavigationListener {
    private final SshNavigationDrawerActivity.ListenerManager listenerManager;

    public NavigationListenerAdapter(SshNavigationDrawerActivity.ListenerManager listenerManager) {
        this.listenerManager = listenerManager;
    }

}
