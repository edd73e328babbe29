/*
 * Host bulk record that also carries the row's local database id under local_id, plus a creator
 * that turns a HostDBModel into such a record. The creator prepares the model with DbModelHelper
 * first and then feeds its fields, including getIdInDatabase as the id, into the HostBulk
 * constructor, so the set-prefix rewriting of references happens there.
 */
package com.server.auditor.ssh.client.synchronization.api.models.host;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import helpers.db.models.util.DbModelHelper;

public class HostBulkLocal extends HostBulk {

    @Expose
    @SerializedName("local_id")
    private Long mId;

    public HostBulkLocal(String address, String label, String osName, String icon, Long sshConfigId,
                         Long telnetConfigId, Long groupId, Long id, String updatedAt,
                         String interactionDate, Boolean legacyBackspace, boolean shared) {
        super(address, label, osName, icon, sshConfigId, telnetConfigId, groupId, updatedAt,
                interactionDate, legacyBackspace, shared);
        mId = id;
    }

    public Long getId() {
        return mId;
    }

    /**
     * Stateless shared creator; the OS type is sent as its enum constant name, and the Boolean
     * from getBackspaceType chooses legacy or default in the base class.
     */
    public static final BulkApiAdapter.BulkItemCreator<HostBulk, HostDBModel> BULK_CREATOR = new BulkApiAdapter.BulkItemCreator<HostBulk, HostDBModel>() {
        @Override
        public HostBulk createItem(HostDBModel dbModel) {
            // Called before any getter below is read, so the values passed on come from the
            // prepared model.
            DbModelHelper.prepare(dbModel);
            return new HostBulkLocal(dbModel.getAddress(), dbModel.getTitle(),
                    dbModel.getOsModelType().name(), dbModel.getIcon(), dbModel.getSshConfigId(),
                    dbModel.getTelnetConfigId(), dbModel.getGroupId(), dbModel.getIdInDatabase(),
                    dbModel.getUpdatedAtTime(), dbModel.getInteractionDate(), dbModel.getBackspaceType(),
                    dbModel.isShared());
        }
    };
}
