/*
 * Outgoing identity record for bulk sync, adding an SSH key reference, visibility and updated_at
 * to the inherited username, label and password. As with hosts, a key id that no stored key has as
 * its remote id becomes a set-prefixed string. The transient mLocalSshKey flag records that case.
 */
package com.server.auditor.ssh.client.synchronization.api.models.identity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.app.SAFactory;

public class IdentityBulk extends IdentityWithoutForeign {
    @Expose
    @SerializedName("ssh_key")
    private Object mSshKeyId;

    /**
     * Transient, so it is never serialized; true only while mSshKeyId holds the prefixed string
     * form.
     */
    private transient boolean mLocalSshKey;

    @Expose
    @SerializedName("is_visible")
    public boolean mIsVisible;

    @Expose
    @SerializedName("updated_at")
    public String mUpdatedAt;

    public IdentityBulk(String username, String label, String password, Long sshKeyId,
                        String updatedAt, boolean isVisible, Boolean isShared) {
        super(username, label, password, isShared);
        mSshKeyId = sshKeyId;
        mLocalSshKey = false;
        mIsVisible = isVisible;
        mUpdatedAt = updatedAt;

        // A key not yet known locally by remote id is referenced as "<set>/<id>"
        if (sshKeyId != null && SAFactory.getInstance().getSshKeyDBAdapter().getItemByRemoteId(sshKeyId) == null) {
            // Example: key id 12, unknown by remote id, becomes "sshkeycrypt_set/12" and the flag
            // turns true.
            mSshKeyId = String.format("%s/%s", "sshkeycrypt_set", mSshKeyId);
            mLocalSshKey = true;
        }
    }

    public Object getSshKeyId() {
        return mSshKeyId;
    }

    /**
     * Resets the flag as well, so it never reports a prefixed reference that is gone.
     */
    public void clearSshKeyId() {
        mSshKeyId = null;
        mLocalSshKey = false;
    }
}
