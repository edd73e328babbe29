/*
 * Identity bulk record that adds the local database id under local_id, plus a creator that builds
 * one from an IdentityDBModel after DbModelHelper prepares it. The SSH key reference is resolved
 * in the IdentityBulk constructor, not here.
 */
package com.server.auditor.ssh.client.synchronization.api.models.identity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import helpers.db.models.util.DbModelHelper;

public class IdentityBulkLocal extends IdentityBulk {
    @Expose
    @SerializedName("local_id")
    private Long mId;

    /**
     * id is a primitive long and is boxed into mId, so getId never returns null for objects built
     * through this constructor.
     */
    public IdentityBulkLocal(String username, String label, String password, Long sshKeyId, long id,
                             String updatedAt,  boolean isVisible, Boolean isShared) {
        super(username, label, password, sshKeyId, updatedAt, isVisible, isShared);
        mId = id;
    }

    public Long getId() {
        return mId;
    }

    /**
     * Stateless shared creator; the title fills the label slot and getIdInDatabase fills the id
     * slot, with the arguments in constructor order.
     */
    public static final BulkApiAdapter.BulkItemCreator<IdentityBulk, IdentityDBModel> BULK_CREATOR = new BulkApiAdapter.BulkItemCreator<IdentityBulk, IdentityDBModel>() {
        @Override
        public IdentityBulk createItem(IdentityDBModel dbModel) {
            DbModelHelper.prepare(dbModel);
            return new IdentityBulkLocal(dbModel.getUsername(), dbModel.getTitle(), dbModel.getPassword(),
                    dbModel.getSshKeyId(), dbModel.getIdInDatabase(), dbModel.getUpdatedAtTime(),
                    dbModel.isVisible(), dbModel.isShared());
        }
    };
}
