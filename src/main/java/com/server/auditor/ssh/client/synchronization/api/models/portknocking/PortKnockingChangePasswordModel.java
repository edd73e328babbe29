/*
 * Payload that resends a port-knocking entry's label and expression together with its server id
 * and the fixed set name "portknocking_set".
 */
package com.server.auditor.ssh.client.synchronization.api.models.portknocking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PortKnockingChangePasswordModel extends PortKnocking {
    /**
     * Constant per instance, serialized as "set_name" beside the server id.
     */
    @Expose
    @SerializedName("set_name")
    private final String mSetName = "portknocking_set";
    @Expose
    @SerializedName("id")
    private long mIdOnServer;

    public PortKnockingChangePasswordModel() {
        super();
    }

    public PortKnockingChangePasswordModel(String label, String knocking, long idOnServer) {
        super(label, knocking);
        mIdOnServer = idOnServer;
    }
}
