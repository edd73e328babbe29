/*
 * Full identity record read from the server, holding the server id, visibility, updated_at and the
 * SSH key as a WithRecourseId instead of a raw id. Gson fills these fields. setLocalId is the only
 * setter declared here, and the local id stays null unless the JSON has local_id or that setter is
 * called.
 */
package com.server.auditor.ssh.client.synchronization.api.models.identity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

public class IdentityFullData extends IdentityWithoutForeign implements CryptoErrorInterface {

    @Expose
    @SerializedName("local_id")
    private Long mLocalId;

    /**
     * A primitive int here, while the identity bulk models carry Long ids.
     */
    @Expose
    @SerializedName("id")
    private int mId;

    @Expose
    @SerializedName("is_visible")
    private boolean mIsVisible;

    @Expose
    @SerializedName("updated_at")
    private String mUpdatedAt;

    @Expose
    @SerializedName("ssh_key")
    private WithRecourseId mSshKeyId;

    public Long getLocalId() {
        return mLocalId;
    }

    @Override
    public int getId() {
        return mId;
    }

    public WithRecourseId getSshKeyId() {
        return mSshKeyId;
    }


    public boolean isVisible() {
        return mIsVisible;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setLocalId(Long localId) {
        mLocalId = localId;
    }
}
