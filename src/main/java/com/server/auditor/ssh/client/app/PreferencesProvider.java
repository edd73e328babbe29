package com.server.auditor.ssh.client.app;

/**
 * Provides the application's preference stores.
 */
public interface PreferencesProvider {
    /**
     * Main preference store of the application.
     */
    AppPreferences getPreferences();

    /**
     * A second, separate preference store.
     */
    AppPreferences getSecondaryPreferences();
}
