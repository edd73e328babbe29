/*
 * Builds the bulk-upload form of an SSH key, identified by its server id under "id". It matches
 * SshKeyBulkLocal except for where that id comes from and its JSON name, and it offers no getter
 * for the id.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.key;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import validation.ModelValidator;

public class SshKeyBulkRemote extends SshKeyBulk {
    @SuppressWarnings("unused")
    @Expose @SerializedName("id")
    private Long mId;

    public SshKeyBulkRemote(String label, String passphrase, String privateKey, String publicKey, Long id, String updatedAtTime) {
        super(label, passphrase, privateKey, publicKey, updatedAtTime);
        mId = id;
    }

    /**
     * The model is validated first, and its fields are then copied with getIdOnServer() as the id.
     * The argument order (label, passphrase, private key, public key, id, time) must match the
     * constructor.
     */
    public static final BulkApiAdapter.BulkItemCreator<SshKeyBulk, SshKeyDBModel> BULK_CREATOR = new BulkApiAdapter.BulkItemCreator<SshKeyBulk, SshKeyDBModel>() {
        @Override
        public SshKeyBulk createItem(SshKeyDBModel model) {
            ModelValidator.validate(model);
            return new SshKeyBulkRemote(model.getLabel(), model.getPassphrase(), model.getPrivateKey(), model.getPublicKey(), model.getIdOnServer(), model.getUpdatedAtTime());
        }
    };
}
