/*
 * Full port-knocking record as read through Gson, carrying the server id, local id, update time
 * and a host reference on top of the label and expression. The class has no setters, so these
 * values are filled in by deserialization.
 */
package com.server.auditor.ssh.client.synchronization.api.models.portknocking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

public class PortKnockingFullData extends PortKnocking implements CryptoErrorInterface {
    @Expose
    @SerializedName("local_id")
    private Long mLocalId;

    @Expose
    @SerializedName("id")
    private int mId;

    @Expose
    @SerializedName("updated_at")
    private String mUpdatedAt;

    @Expose
    @SerializedName("host")
    private WithRecourseId mHost;

    public PortKnockingFullData() {
        super();
    }

    public String getUpdatedTime() {
        return mUpdatedAt;
    }

    public WithRecourseId getHost() {
        return mHost;
    }

    /**
     * Implements the id accessor required by CryptoErrorInterface by returning the server id.
     */
    @Override
    public int getId() {
        return mId;
    }

    public Long getLocalId() {
        return mLocalId;
    }

    /**
     * Returns the same field as getUpdatedTime.
     */
    public String getUpdatedAt() {
        return mUpdatedAt;
    }
}
