/*
 * Payload that resends a proxy's fields, copied from its ProxyDBModel, together with its server id
 * and the fixed set name "proxycommand_set".
 */
package com.server.auditor.ssh.client.synchronization.api.models.proxy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;

public class ProxyChangePasswordModel extends Proxy {
    @Expose
    @SerializedName("set_name")
    private final String mSetName = "proxycommand_set";
    /**
     * Server id given at construction and serialized as "id".
     */
    @Expose
    @SerializedName("id")
    private long mIdOnServer;

    public ProxyChangePasswordModel(ProxyDBModel proxyDBModel, long idOnServer) {
        super(proxyDBModel);
        mIdOnServer = idOnServer;
    }
}
