/*
 * Full host record as read from the server, holding the server id, updated_at, and the group, SSH
 * config and telnet config references as WithRecourseId objects rather than raw ids. Gson fills
 * the fields. Apart from the inherited sharing flag, the only value callers change afterwards is
 * the local id, set through setLocalId.
 */
package com.server.auditor.ssh.client.synchronization.api.models.host;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

public class HostFullData extends HostWithoutForeign implements CryptoErrorInterface {

    @Expose
    @SerializedName("updated_at")
    private String mUpdatedAt;

    @Expose
    @SerializedName("group")
    private WithRecourseId mGroupId;

    @Expose
    @SerializedName("ssh_config")
    private WithRecourseId mSshConfigId;

    @Expose
    @SerializedName("telnet_config")
    private WithRecourseId mTelnetConfigId;

    /**
     * A primitive int here, while the host bulk models carry Long ids.
     */
    @Expose
    @SerializedName("id")
    private int mId;

    /**
     * Stays null unless the JSON has local_id or setLocalId is called.
     */
    @Expose
    @SerializedName("local_id")
    private Long mLocalId;

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public WithRecourseId getGroup() {
        return mGroupId;
    }

    public WithRecourseId getSshConfig() {
        return mSshConfigId;
    }

    public WithRecourseId getTelnetConfig() {
        return mTelnetConfigId;
    }

    public Long getLocalId() {
        return mLocalId;
    }

    @Override
    public int getId() {
        return mId;
    }

    public void setLocalId(Long localId) {
        mLocalId = localId;
    }
}
