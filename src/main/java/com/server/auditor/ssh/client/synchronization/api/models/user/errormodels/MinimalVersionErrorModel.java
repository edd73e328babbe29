/*
 * Gson fills both fields from the 490 body, and toString joins them for display. A detail of "Too
 * old" shows as "Too old (", then the minimal version, then ")". An absent key prints as "null",
 * since Java string concatenation writes null that way.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels;

import com.google.gson.annotations.SerializedName;

/**
 * The server's 490 answer: this app version is older than the oldest it serves.
 */
public class MinimalVersionErrorModel {
    @SerializedName("detail")
    private String mDetail;
    @SerializedName("minimal_version")
    private String mMinimalVersion;

    // The message shown to the user.
    @Override
    public String toString() {
        return mDetail + " (" + mMinimalVersion + ")";
    }
}
