/*
 * Read-only Gson model of a chain host from the server, filled by reflection and read through
 * getters only. The id is a primitive and reads 0 when the key is absent, while local_id and
 * is_shared are boxed and stay null. getShared can return null, so unboxing it without a check
 * throws.
 */
package com.server.auditor.ssh.client.synchronization.api.models.chainhost;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

import java.util.List;

/**
 * A chain of hosts as the server answers with it: its SSH config and the hosts in chain order,
 * each as a WithRecourseId object.
 */
public class ChainHostFullData {
    @Expose @SerializedName("id") private int mId;
    @Expose @SerializedName("local_id") private Long mLocalId;
    @Expose @SerializedName("ssh_config") private WithRecourseId mSshConfig;
    /**
     * Gson leaves this list null, not empty, when the key is missing.
     */
    @Expose @SerializedName("hosts_chain") private List<WithRecourseId> mHosts;
    @Expose @SerializedName("updated_at") private String mUpdatedAt;
    @Expose @SerializedName("is_shared") private Boolean isShared;

    public int getId() {
        return mId;
    }

    public Long getLocalId() {
        return mLocalId;
    }

    public WithRecourseId getSshConfig() {
        return mSshConfig;
    }

    public List<WithRecourseId> getHosts() {
        return mHosts;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public Boolean getShared() {
        return isShared;
    }
}
