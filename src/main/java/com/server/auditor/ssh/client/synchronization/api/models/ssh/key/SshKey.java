/*
 * Holds an SSH key's label, private key, public key and passphrase as public Gson-mapped fields,
 * each marked with CryptField. It is the base for the bulk, change-password and full-data key
 * models. An instance can be filled by Gson through the no-argument constructor, built from
 * explicit values, or copied from a database model.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.key;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.CryptField;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

//BASE KEY MDL

public class SshKey {
    @CryptField @Expose @SerializedName("label") public String mLabel;
    @CryptField @Expose @SerializedName("private_key") public String mPrivateKey;
    @CryptField @Expose @SerializedName("public_key") public String mPublicKey;
    @CryptField @Expose @SerializedName("passphrase") public String mPassphrase;

    public String getLabel() {
        return mLabel;
    }

    public String getPassphrase() {
        return mPassphrase;
    }

    public String getPrivateKey() {
        return mPrivateKey;
    }

    public String getPublicKey() {
        return mPublicKey;
    }

    public SshKey(){}

    /**
     * The argument order is label, passphrase, private key, public key, which differs from the
     * field order, so callers must pass the passphrase second.
     */
    public SshKey(String label, String passphrase, String privateKey, String publicKey) {
        mLabel = label;
        mPassphrase = passphrase;
        mPrivateKey = privateKey;
        mPublicKey = publicKey;
    }

    /**
     * Each null from the database model becomes an empty string, so no field built here is null.
     * For example, a key with no passphrase is serialized with "" instead of being left out, as
     * Gson would do for a null by default.
     */
    public SshKey(SshKeyDBModel sshKeyDBModel) {
        //in db must not be any null fields
        //must check and must not crash
        mLabel = sshKeyDBModel.getLabel() != null ? sshKeyDBModel.getLabel() : "";
        mPassphrase = sshKeyDBModel.getPassphrase() != null ? sshKeyDBModel.getPassphrase() : "";
        mPrivateKey = sshKeyDBModel.getPrivateKey() != null ? sshKeyDBModel.getPrivateKey() : "";
        mPublicKey = sshKeyDBModel.getPublicKey() != null ? sshKeyDBModel.getPublicKey() : "";
    }
}
