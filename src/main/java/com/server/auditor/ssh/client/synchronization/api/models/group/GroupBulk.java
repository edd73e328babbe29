/*
 * Builds the upload form of a group from its stored column values. For each link the constructor
 * asks the local database whether a row has that number as its remote id: if so the number is sent
 * as is, otherwise as a "<set>/<id>" reference. The link fields are Object, so Gson writes either
 * a JSON number or a string.
 */
package com.server.auditor.ssh.client.synchronization.api.models.group;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.crypto.CryptField;
import com.server.auditor.ssh.client.synchronization.api.Shareable;

/**
 * Bulk sync payload for a group. Its parent group and configs are each the remote id, or a
 * "<set>/<id>" string for an item not yet known by remote id.
 */
public class GroupBulk implements Shareable {

    /**
     * The only field here marked CryptField; the links, time and flag are not.
     */
    @CryptField
    @Expose
    @SerializedName("label")
    public String mLabel;

    @Expose
    @SerializedName("parent_group")
    private Object mParentGroupId;

    @Expose
    @SerializedName("ssh_config")
    private Object mSshConfigId;

    @Expose
    @SerializedName("telnet_config")
    private Object mTelnetConfigId;

    @Expose
    @SerializedName("updated_at")
    private String mUpdatedAt;

    /**
     * Boxed, but the constructor always stores a non-null value from its primitive argument.
     */
    @Expose
    @SerializedName("is_shared")
    private Boolean isShared;

    /**
     * Runs up to three database lookups on the calling thread, one for each non-null link.
     */
    public GroupBulk(String label, Long parentGroupId, Long sshConfigId, Long telnetConfigId,
                     String updatedAt, boolean shared) {
        mLabel = label;
        mUpdatedAt = updatedAt;
        isShared = shared;
        SAFactory factory = SAFactory.getInstance();
        // Example: parentGroupId 42 with no group row whose remote id is 42 becomes
        // "group_set/42"; with such a row it stays 42; null stays null and skips the lookup.
        mParentGroupId = parentGroupId == null || factory.getGroupDBAdapter().getItemByRemoteId(parentGroupId) != null
                ? parentGroupId : String.format("%s/%s", "group_set", parentGroupId);
        mSshConfigId = sshConfigId == null || factory.getSshConfigDBAdapter().getItemByRemoteId(sshConfigId) != null
                ? sshConfigId : String.format("%s/%s", "sshconfig_set", sshConfigId);
        mTelnetConfigId = telnetConfigId == null || factory.getTelnetConfigDBAdapter().getItemByRemoteId(telnetConfigId) != null
                ? telnetConfigId : String.format("%s/%s", "telnetconfig_set", telnetConfigId);
    }

    @Override
    public Boolean getShared() {
        return isShared;
    }
}
