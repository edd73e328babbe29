/*
 * Pairs a database SSH key's fields with its server id and the constant set name
 * "sshkeycrypt_set", so Gson writes all three together. The inherited constructor turns null key
 * fields into empty strings.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.key;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

public class SshKeyChangePasswordModel extends SshKey {

    @Expose @SerializedName("id")
    private long mIdOnServer;

    @Expose @SerializedName("set_name")
    private final String mSetName = "sshkeycrypt_set";

    public SshKeyChangePasswordModel(SshKeyDBModel sshKeyDBModel, long idOnServer) {
        super(sshKeyDBModel);
        mIdOnServer = idOnServer;
    }
}
