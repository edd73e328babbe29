/*
 * Read-only Gson model of a snippet-host link from the server, filled by reflection and read
 * through getters. Unlike TagHostFullData it has no is_shared. The id is a primitive and reads 0
 * when absent; local_id stays null when the answer has none.
 */
package com.server.auditor.ssh.client.synchronization.api.models.snippethost;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

/**
 * A snippet-host link as the server answers with it, both ends as WithRecourseId objects.
 */
public class SnippetHostFullData {
    @Expose @SerializedName("id") private int mId;
    @Expose @SerializedName("local_id") private Long mLocalId;
    @Expose @SerializedName("snippet") private WithRecourseId mSnippet;
    @Expose @SerializedName("host") private WithRecourseId mHost;
    @Expose @SerializedName("updated_at") private String mUpdatedAt;

    public int getId() {
        return mId;
    }

    public Long getLocalId() {
        return mLocalId;
    }

    public WithRecourseId getSnippet() {
        return mSnippet;
    }

    public WithRecourseId getHost() {
        return mHost;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }
}
