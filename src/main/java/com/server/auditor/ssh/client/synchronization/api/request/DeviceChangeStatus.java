/*
 * Request body: Gson writes mActive as "is_active". The getter returns what the constructor was
 * given.
 */
package com.server.auditor.ssh.client.synchronization.api.request;

import com.google.gson.annotations.SerializedName;

/**
 * Request body that turns this device on or off for the account.
 */
public class DeviceChangeStatus {
    @SerializedName("is_active")
    private final boolean mActive;

    public DeviceChangeStatus(boolean active) {
        mActive = active;
    }

    public boolean isActive() {
        return mActive;
    }
}
