/*
 * Gson target for a decrypted history command: three read-only strings, each null when its key is
 * missing, with created_at kept as the server's text rather than parsed.
 */
package com.server.auditor.ssh.client.synchronization.api.models.history;

import com.google.gson.annotations.SerializedName;

/**
 * A history entry's command once decrypted (version_code 1): the connection it tells of.
 */
public class HistoryApiModel {
    @SerializedName("address")
    private String mAddress;
    @SerializedName("label")
    private String mLabel;
    @SerializedName("created_at")
    private String mCreatedAt;

    public String getAddress() {
        return mAddress;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }
}
