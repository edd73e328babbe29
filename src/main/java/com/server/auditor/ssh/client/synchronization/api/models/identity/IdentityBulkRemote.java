/*
 * Identity bulk record keyed by the server id, which is serialized as id, and built from an
 * IdentityDBModel by its creator. It mirrors IdentityBulkLocal except that the id comes from
 * getIdOnServer.
 */
package com.server.auditor.ssh.client.synchronization.api.models.identity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import helpers.db.models.util.DbModelHelper;

public class IdentityBulkRemote extends IdentityBulk {

    @Expose
    @SerializedName("id")
    private Long mId;

    /**
     * id is a primitive long boxed into mId, so getId never returns null for objects built here.
     */
    public IdentityBulkRemote(String username, String label, String password, Long sshKeyId, long id,
                              String updatedAt, boolean isVisible, Boolean isShared) {
        super(username, label, password, sshKeyId, updatedAt, isVisible, isShared);
        mId = id;
    }

    public Long getId() {
        return mId;
    }

    /**
     * Prepares the model first, then passes the username, the title as label, the password, key
     * id, server id, update time, visibility and sharing flag in constructor order.
     */
    public static final BulkApiAdapter.BulkItemCreator<IdentityBulk, IdentityDBModel> BULK_CREATOR = new BulkApiAdapter.BulkItemCreator<IdentityBulk, IdentityDBModel>() {
        @Override
        public IdentityBulk createItem(IdentityDBModel dbModel) {
            DbModelHelper.prepare(dbModel);
            return new IdentityBulkRemote(dbModel.getUsername(), dbModel.getTitle(), dbModel.getPassword(),
                    dbModel.getSshKeyId(), dbModel.getIdOnServer(), dbModel.getUpdatedAtTime(),
                    dbModel.isVisible(), dbModel.isShared());
        }
    };
}
