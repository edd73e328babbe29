package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper;

/**
 * The user's settings of this device, in the app's preferences.
 */
public final class SettingsStorage {

    private static final SettingsStorage INSTANCE = new SettingsStorage();

    private SettingsStorage() {
    }

    public static SettingsStorage getInstance() {
        return INSTANCE;
    }

    // The name this device goes by on the account: the one the user gave, else its model.
    public String getDeviceName() {
        return TermiusStorage.getInstance().getPreferences()
                .getString("device_name", new MobileDeviceHelper().getName());
    }
}
