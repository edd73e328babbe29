/*
 * Full proxy record as read through Gson, carrying the server id, local id, update time and
 * identity reference on top of the base proxy fields. Only the local id has a setter; the other
 * fields are filled in by deserialization.
 */
package com.server.auditor.ssh.client.synchronization.api.models.proxy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

public class ProxyFullData extends Proxy implements CryptoErrorInterface {

    @Expose
    @SerializedName("id")
    private int mId;

    @Expose
    @SerializedName("local_id")
    private Long mLocalId;

    @Expose
    @SerializedName("updated_at")
    private String mUpdatedAt;

    @Expose
    @SerializedName("identity")
    private WithRecourseId mIdentityId;

    public ProxyFullData() {
    }

    /**
     * Returns the server id to satisfy the interface accessor.
     */
    @Override
    public int getId() {
        return mId;
    }

    public WithRecourseId getIdentityId() {
        return mIdentityId;
    }

    public Long getLocalId() {
        return mLocalId;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    /**
     * Returns the same field as getUpdatedAt.
     */
    public String getUpdatedTime() {
        return mUpdatedAt;
    }

    public void setLocalId(Long localId) {
        this.mLocalId = localId;
    }

}
