/*
 * Gson fills both fields from the JSON keys salt and hmac_salt, the same keys ApiKey reads; with
 * no setters, values come only from parsing.
 */
package com.server.auditor.ssh.client.synchronization.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * New salts from the server, Base64-encoded, for keys derived from a new password.
 */
public class CryptoSpec {
    @SerializedName("salt")
    private String mBase64Salt;
    @SerializedName("hmac_salt")
    private String mBase64HMacSalt;

    public String getBase64Salt() {
        return mBase64Salt;
    }

    public String getBase64HMacSalt() {
        return mBase64HMacSalt;
    }
}
