/*
 * Read-only Gson model of a tag-host link from the server, filled by reflection and read through
 * getters. The id is a primitive and reads 0 when absent; local_id and is_shared are boxed and
 * stay null. getShared can therefore return null, and unboxing it without a check throws.
 */
package com.server.auditor.ssh.client.synchronization.api.models.taghost;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

/**
 * A tag-host link as the server answers with it, both ends as WithRecourseId objects.
 */
public class TagHostFullData {
    @Expose @SerializedName("id") private int mId;
    @Expose @SerializedName("local_id") private Long mLocalId;
    @Expose @SerializedName("tag") private WithRecourseId mTag;
    @Expose @SerializedName("host") private WithRecourseId mHost;
    @Expose @SerializedName("updated_at") private String mUpdatedAt;
    @Expose @SerializedName("is_shared") private Boolean isShared;

    public int getId() {
        return mId;
    }

    public Long getLocalId() {
        return mLocalId;
    }

    public WithRecourseId getTag() {
        return mTag;
    }

    public WithRecourseId getHost() {
        return mHost;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public Boolean getShared() {
        return isShared;
    }
}
