/*
 * Builds the bulk-upload form of an SSH key, identified by its local database row id under
 * "local_id". BULK_CREATOR is the entry point: it validates a database model and copies its fields
 * into a new instance, which the caller gets back typed as SshKeyBulk.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.key;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import validation.ModelValidator;

public class SshKeyBulkLocal extends SshKeyBulk {
    @SuppressWarnings("unused")
    @Expose @SerializedName("local_id")
    private Long mId;

    public SshKeyBulkLocal(String label, String passphrase, String privateKey,
            String publicKey, Long id, String updatedAtTime) {
        super(label, passphrase, privateKey, publicKey, updatedAtTime);
        mId = id;
    }

    /**
     * ModelValidator.validate runs before any getter is read, so a rejected model never produces
     * an item. The model's getIdInDatabase() becomes local_id, and its update time goes to the
     * SshKeyBulk constructor as the last argument.
     */
    public static final BulkApiAdapter.BulkItemCreator<SshKeyBulk, SshKeyDBModel> BULK_CREATOR = new BulkApiAdapter.BulkItemCreator<SshKeyBulk, SshKeyDBModel>() {
        @Override
        public SshKeyBulk createItem(SshKeyDBModel model) {
            ModelValidator.validate(model);
            return new SshKeyBulkLocal(model.getLabel(), model.getPassphrase(), model.getPrivateKey(), model.getPublicKey(), model.getIdInDatabase(), model.getUpdatedAtTime());
        }
    };

    public Long getId() {
        return mId;
    }
}
