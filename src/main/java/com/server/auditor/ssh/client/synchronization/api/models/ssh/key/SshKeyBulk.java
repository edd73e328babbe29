/*
 * Adds the row's updated_at to what SshKey holds; the other four constructor arguments go to
 * SshKey's constructor in the same order.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.key;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A key as sent in a bulk upload: its fields and the row's update time.
 */
public class SshKeyBulk extends SshKey {
    @Expose @SerializedName("updated_at") public String mUpdatedAt;

    public SshKeyBulk(String label, String passphrase, String privateKey, String publicKey, String updatedAt) {
        super(label, passphrase, privateKey, publicKey);
        mUpdatedAt = updatedAt;
    }
}
