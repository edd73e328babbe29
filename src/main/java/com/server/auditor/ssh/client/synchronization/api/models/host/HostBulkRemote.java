/*
 * Host bulk record keyed by the server id, which is serialized under id, with a creator that
 * builds one from a HostDBModel. It differs from HostBulkLocal only in the id it carries,
 * getIdOnServer instead of the local database id, so the same reference rewriting in HostBulk
 * applies.
 */
package com.server.auditor.ssh.client.synchronization.api.models.host;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import helpers.db.models.util.DbModelHelper;

public class HostBulkRemote extends HostBulk {

    @Expose
    @SerializedName("id")
    private Long mId;

    public HostBulkRemote(String address, String label, String osName, String icon, Long sshConfigId,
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
     * Stateless creator shared by all callers; it prepares the model with DbModelHelper before
     * reading its fields and passes the OS type as its enum name.
     */
    public static final BulkApiAdapter.BulkItemCreator<HostBulk, HostDBModel> BULK_CREATOR = new BulkApiAdapter.BulkItemCreator<HostBulk, HostDBModel>() {
        @Override
        public HostBulk createItem(HostDBModel dbModel) {
            DbModelHelper.prepare(dbModel);
            // The server id fills the id slot between groupId and updatedAt, and since every
            // argument is positional the constructor's order must be kept when fields are added.
            return new HostBulkRemote(dbModel.getAddress(), dbModel.getTitle(),
                    dbModel.getOsModelType().name(), dbModel.getIcon(), dbModel.getSshConfigId(),
                    dbModel.getTelnetConfigId(), dbModel.getGroupId(), dbModel.getIdOnServer(),
                    dbModel.getUpdatedAtTime(), dbModel.getInteractionDate(),
                    dbModel.getBackspaceType(), dbModel.isShared());
        }
    };
}
