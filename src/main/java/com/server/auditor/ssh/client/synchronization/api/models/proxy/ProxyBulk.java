/*
 * Bulk upload form of a proxy that adds an identity reference and an update time. The constructor
 * resolves the identity in three steps: keep the given id, replace it with a path string when no
 * local identity has that remote id, and drop it when identity sync is off.
 */
package com.server.auditor.ssh.client.synchronization.api.models.proxy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

public class ProxyBulk extends Proxy {
    /**
     * Holds a Long id, an "identity_set/<id>" string, or null.
     */
    @Expose
    @SerializedName("identity")
    private Object mIdentityId;

    @Expose
    @SerializedName("updated_at")
    public String mUpdatedAt;

    public ProxyBulk(String type,
              String chainAddress,
              int chainPort,
              Long identityId,
              String updatedAtTime,
              Boolean isShared) {

        super(type, chainAddress, chainPort, isShared);
        mIdentityId = identityId;
        mUpdatedAt = updatedAtTime;

        if (identityId != null) {
            IdentityDBModel identityDBModel = (IdentityDBModel) SAFactory.getInstance().getIdentityDBAdapter().getItemByRemoteId(identityId);
            // For example, identityId 7 with no matching identity becomes "identity_set/7".
            if (identityDBModel == null) {
                //the link is broken, resolve it
                mIdentityId = String.format("%s/%s", "identity_set", identityId);
            }
        }

        // Runs after the lookup, so it replaces either earlier value with null whenever identities
        // are not synced.
        if (!SyncServiceHelper.isIdentitySynced()) {
            mIdentityId = null;
        }
    }

    public void setIdentityId(Object identityId) {
        mIdentityId = identityId;
    }

    public void setUpdatedAt(String updatedAt) {
        mUpdatedAt = updatedAt;
    }

    public Object getIdentityId() {
        return mIdentityId;
    }
}
