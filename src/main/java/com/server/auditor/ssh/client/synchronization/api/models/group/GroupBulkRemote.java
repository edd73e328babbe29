/*
 * Counterpart of GroupBulkLocal with the same fields and links, but the id is the model's server
 * id and goes out under "id". Its BULK_CREATOR has the same type as GroupBulkLocal's, so either
 * can be passed where a BulkItemCreator of GroupBulk and GroupDBModel is expected.
 */
package com.server.auditor.ssh.client.synchronization.api.models.group;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import helpers.db.models.util.DbModelHelper;

/**
 * Bulk group identified by its server id under "id".
 */
public class GroupBulkRemote extends GroupBulk {

    @Expose
    @SerializedName("id")
    private Long mId;

    public GroupBulkRemote(String label, Long parentGroupId, Long sshConfigId, Long telnetConfigId,
                           Long id, String updatedAt, boolean shared) {
        super(label, parentGroupId, sshConfigId, telnetConfigId, updatedAt, shared);
        mId = id;
    }

    public static final BulkApiAdapter.BulkItemCreator<GroupBulk, GroupDBModel> BULK_CREATOR = model -> {
        DbModelHelper.prepare(model);
        // Same arguments as GroupBulkLocal's creator except the id, which here is getIdOnServer.
        return new GroupBulkRemote(model.getTitle(), model.getParentGroupId(), model.getSshConfigId(),
                model.getTelnetConfigId(), model.getIdOnServer(), model.getUpdatedAtTime(), model.isShared());
    };
}
