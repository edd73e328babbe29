/*
 * Deserialized form of an SSH config that adds the server id, an optional local id, nested
 * reference objects and the update time to the shared settings. It declares no constructor, so it
 * relies on the implicit no-argument one, and Gson fills its fields by their SerializedName keys.
 * After that, setLocalId is its only mutator.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

public class SshConfigFullData extends SshConfigWithoutForeign implements CryptoErrorInterface {

    @Expose
    @SerializedName("id")
    private int mId;

    /**
     * Filled from local_id when that key is present, or later through setLocalId.
     */
    @Expose
    @SerializedName("local_id")
    private Long mLocalId;

    /**
     * References arrive as WithRecourseId objects rather than the Long or string forms the bulk
     * classes send.
     */
    @Expose
    @SerializedName("identity")
    private WithRecourseId mIdentityId;

    @Expose
    @SerializedName("proxycommand")
    private WithRecourseId mProxyId;

    @Expose
    @SerializedName("startup_snippet")
    private WithRecourseId mStartupSnippetId;

    @Expose
    @SerializedName("updated_at")
    private String mUpdatedAt;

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

    public WithRecourseId getProxyId() {
        return mProxyId;
    }

    public WithRecourseId getStartupSnippetId() {
        return mStartupSnippetId;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setLocalId(Long localId) {
        this.mLocalId = localId;
    }
}
