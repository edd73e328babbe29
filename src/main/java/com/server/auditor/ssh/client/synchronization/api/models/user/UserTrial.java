/*
 * Request body for the trial sign-up call. Gson writes the four final fields under their
 * serialized names, so renaming a Java field leaves the JSON unchanged. Nothing reads the values
 * back; the object is only serialised.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import com.google.gson.annotations.SerializedName;

/**
 * A new account that starts on the trial; send_email asks the server to mail the sync setup.
 */
public class UserTrial {
    @SerializedName("username")
    private final String mUsername;
    @SerializedName("password1")
    private final String mPassword1;
    @SerializedName("password2")
    private final String mPassword2;
    @SerializedName("send_email")
    private final boolean mSendEmail;

    public UserTrial(String username, String password1, String password2, boolean sendEmail) {
        mUsername = username;
        mPassword1 = password1;
        mPassword2 = password2;
        mSendEmail = sendEmail;
    }
}
