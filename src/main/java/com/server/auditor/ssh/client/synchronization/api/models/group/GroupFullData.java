/*
 * Read-only Gson model of one group in the server's answer. Its links come as WithRecourseId
 * objects: only the parent has a helper that turns it into a plain server id, while the two config
 * links are returned as the raw objects. The label is the field marked CryptField, and getId
 * implements CryptoErrorInterface.
 */
package com.server.auditor.ssh.client.synchronization.api.models.group;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.CryptField;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

/**
 * A group as the server answers with it: its links arrive as WithRecourseId objects, and
 * "local_id" names the row of this device that the upload sent it from.
 */
public class GroupFullData implements CryptoErrorInterface {

    @CryptField
    @Expose
    @SerializedName("label")
    public String mLabel;

    @Expose
    @SerializedName("parent_group")
    private WithRecourseId mParentGroupId;

    @Expose
    @SerializedName("ssh_config")
    private WithRecourseId mSshConfigId;

    @Expose
    @SerializedName("telnet_config")
    private WithRecourseId mTelnetConfigId;

    /**
     * A primitive, so an answer without "id" reads 0.
     */
    @Expose
    @SerializedName("id")
    private int mId;

    /**
     * Boxed: stays null when the answer has no "local_id".
     */
    @Expose
    @SerializedName("local_id")
    private Long mLocalId;

    @Expose
    @SerializedName("updated_at")
    private String mUpdatedAt;

    /**
     * Boxed, so getShared can return null and unboxing it without a check throws.
     */
    @Expose
    @SerializedName("is_shared")
    private Boolean isShared;

    @Override
    public int getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }

    // The parent's server id; null for a top-level group.
    public Long parentGroupId() {
        // Example: a parent object whose getId() is 7 gives 7L; the int is widened to long, so no
        // value is lost.
        return mParentGroupId == null ? null : (long) mParentGroupId.getId();
    }

    public WithRecourseId getSshConfigId() {
        return mSshConfigId;
    }

    public WithRecourseId getTelnetConfigId() {
        return mTelnetConfigId;
    }

    public Long getLocalId() {
        return mLocalId;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public Boolean getShared() {
        return isShared;
    }
}
