/*
 * Builds the outgoing host record for bulk sync by adding the updated_at stamp and the group, SSH
 * config and telnet config references to the inherited host fields. Each reference starts as the
 * numeric id that was passed in. The constructor then asks the matching DB adapter for an item
 * with that remote id, and if none is found it rewrites the reference as a set-prefixed string.
 * The clear methods later set a single reference to null.
 */
package com.server.auditor.ssh.client.synchronization.api.models.host;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.app.SAFactory;

public class HostBulk extends HostWithoutForeign {

    @Expose
    @SerializedName("updated_at")
    private String mUpdatedAt;

    /**
     * Declared as Object because it holds either the Long id or a prefixed String, and the ssh and
     * telnet references below work the same way.
     */
    @Expose
    @SerializedName("group")
    private Object mGroupId;

    @Expose
    @SerializedName("ssh_config")
    private Object mSshConfigId;

    @Expose
    @SerializedName("telnet_config")
    private Object mTelnetConfigId;

    public HostBulk(String address, String label, String osName, String icon, Long sshConfigId,
                    Long telnetConfigId, Long groupId, String updatedAt, String interactionDate,
                    Boolean legacyBackspace, boolean shared) {
        super(address, label, osName, icon, interactionDate, legacyBackspace, shared);

        mGroupId = groupId;
        mSshConfigId = sshConfigId;
        mTelnetConfigId = telnetConfigId;
        mUpdatedAt = updatedAt;

        // Items not yet known locally by remote id are referenced as "<set>/<id>"
        if (groupId != null && SAFactory.getInstance().getGroupDBAdapter().getItemByRemoteId(groupId) == null) {
            // Example: groupId 7 with no stored group whose remote id is 7 becomes "group_set/7",
            // while a found id stays the Long 7.
            mGroupId = String.format("%s/%s", "group_set", mGroupId);
        }

        if (sshConfigId != null && SAFactory.getInstance().getSshConfigDBAdapter().getItemByRemoteId(sshConfigId) == null) {
            mSshConfigId = String.format("%s/%s", "sshconfig_set", mSshConfigId);
        }

        if (telnetConfigId != null && SAFactory.getInstance().getTelnetConfigDBAdapter().getItemByRemoteId(telnetConfigId) == null) {
            mTelnetConfigId = String.format("%s/%s", "telnetconfig_set", mTelnetConfigId);
        }
    }

    public Object getGroupId() {
        return mGroupId;
    }

    public Object getSshConfigId() {
        return mSshConfigId;
    }

    public Object getTelnetConfigId() {
        return mTelnetConfigId;
    }

    /**
     * Drops the reference whatever form it had, whether Long or prefixed String.
     */
    public void clearGroupId() {
        mGroupId = null;
    }

    public void clearSshConfigId() {
        mSshConfigId = null;
    }

    public void clearTelnetConfigId() {
        mTelnetConfigId = null;
    }
}
