/*
 * Identity payload for a password change: the inherited username, label, password and sharing flag
 * plus the server id, with set_name fixed to identity_set on every instance, including one from
 * the no-arg constructor.
 */
package com.server.auditor.ssh.client.synchronization.api.models.identity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IdentityChangePasswordModel extends IdentityWithoutForeign {

    @Expose
    @SerializedName("id")
    private long mIdOnServer;

    @Expose
    @SerializedName(value = "set_name")
    private final String mSetName = "identity_set";


    public IdentityChangePasswordModel() {
    }

    public IdentityChangePasswordModel(String username, String label, String password, long idOnServer, Boolean isShared) {
        super(username, label, password, isShared);
        mIdOnServer = idOnServer;
    }
}
