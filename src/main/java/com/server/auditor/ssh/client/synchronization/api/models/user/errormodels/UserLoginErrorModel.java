/*
 * Gson fills the fields from the refused log-in's body; absent booleans stay false and absent
 * strings stay null. The two-factor fields answer the AuthyTokenErrorModel side, so generic
 * two-factor handling can take this object. The blocked flag and the detail text are read directly
 * by the log-in flow.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a refused log-in.
 */
public class UserLoginErrorModel implements AuthyTokenErrorModel {
    @SerializedName("detail")
    private String mDetail;
    @SerializedName("is_authy_code_required")
    private boolean mAuthyCodeRequired;
    @SerializedName("authy_token")
    private String mAuthyError;
    /**
     * From is_auth_blocked; false unless the server sends true.
     */
    @SerializedName("is_auth_blocked")
    private boolean mAuthBlocked;

    public String getDetail() {
        return mDetail;
    }

    public boolean isAuthBlocked() {
        return mAuthBlocked;
    }

    @Override
    public boolean isAuthiCodeRequired() {
        return mAuthyCodeRequired;
    }

    @Override
    public boolean isAuthyCode() {
        // True whenever authy_token is present, even as an empty string; false only when the key
        // is missing or null.
        return mAuthyError != null;
    }

    @Override
    public String getAuthyError() {
        return mAuthyError;
    }
}
