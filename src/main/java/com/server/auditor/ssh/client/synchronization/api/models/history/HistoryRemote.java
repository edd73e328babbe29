/*
 * Gson model of one server history entry: the command, still encrypted, and the device reduced to
 * a numeric id. A missing device object leaves getDevice null, while a device without "id" reads
 * 0.
 */
package com.server.auditor.ssh.client.synchronization.api.models.history;

import com.google.gson.annotations.SerializedName;

/**
 * A history entry as the server keeps it: the encrypted command and the device it came from.
 */
public class HistoryRemote {
    @SerializedName("command")
    private String mCommand;
    @SerializedName("device")
    private Device mDevice;

    public String getCommand() {
        return mCommand;
    }

    public Device getDevice() {
        return mDevice;
    }

    public static class Device {
        @SerializedName("id")
        private long mId;

        public long getId() {
            return mId;
        }
    }
}
