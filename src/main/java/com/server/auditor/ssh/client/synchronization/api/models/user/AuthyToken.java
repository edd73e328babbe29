/*
 * Wraps a single token string that Gson maps to "authy_token", with a plain getter and setter and
 * no further logic.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import com.google.gson.annotations.SerializedName;

public class AuthyToken {
    @SerializedName("authy_token")
    private String mAuthyToken;

    public AuthyToken(String authyToken) {
        mAuthyToken = authyToken;
    }

    public String getAuthyToken() {
        return mAuthyToken;
    }

    public void setAuthyToken(String authyToken) {
        mAuthyToken = authyToken;
    }
}
