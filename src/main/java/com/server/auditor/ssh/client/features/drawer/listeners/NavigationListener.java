package com.server.auditor.ssh.client.features.drawer.listeners;

/**
 * Listens to the main screen's navigation.
 */
public interface NavigationListener {
}
