/*
 * Packages one known host for re-upload, built from a database row plus the server id the caller
 * supplies, with a fixed "set_name" of "knownhost_set".
 */
package com.server.auditor.ssh.client.synchronization.api.models.knownhost;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;

public class KnownHostChangePasswordModel extends KnownHost {

    /**
     * A final constant set inline; Gson still writes it, because by default it skips only static
     * and transient fields.
     */
    @SerializedName("set_name")
    @Expose
    private final String mSetName = "knownhost_set";

    @Expose
    @SerializedName("id")
    private long mIdOnServer;

    public KnownHostChangePasswordModel() {
        super();
    }

    public KnownHostChangePasswordModel(KnownHostsDBModel knownHostsDBModel, long idOnServer) {
        super(knownHostsDBModel);
        mIdOnServer = idOnServer;
    }
}
