/*
 * Full snippet record with a server id, local id and update time. It is mostly filled by
 * deserialization, since only the local id has a setter.
 */
package com.server.auditor.ssh.client.synchronization.api.models.snippet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;

public class SnippetFullData extends Snippet implements CryptoErrorInterface {
    @Expose
    @SerializedName("id")
    private int mId;

    @Expose
    @SerializedName("local_id")
    private Long mLocalId;

    @Expose
    @SerializedName("updated_at")
    private String mUpdatedAt;

    @Override
    public int getId() {
        return mId;
    }

    public Long getLocalId() {
        return mLocalId;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    /**
     * Attaches a local id after construction; the server id and update time have no setter.
     */
    public void setLocalId(Long localId) {
        mLocalId = localId;
    }

    public String getUpdatedTime() {
        return mUpdatedAt;
    }
}
