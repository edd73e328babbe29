/*
 * Bulk form of a port-knocking entry that identifies itself by its local database id, serialized
 * as "local_id", beside the label, expression, host and update time inherited from
 * PortKnockingBulk.
 */
package com.server.auditor.ssh.client.synchronization.api.models.portknocking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

public class PortKnockingBulkLocal extends PortKnockingBulk {
    @Expose
    @SerializedName("local_id")
    private Long mId;

    /**
     * Shared creator that maps a PortKnockingDBModel to this type, passing getIdInDatabase as the
     * id; the host link is resolved by the PortKnockingBulk constructor during creation.
     */
    public static final BulkApiAdapter.BulkItemCreator<PortKnockingBulk, PortKnockingDBModel> BULK_CREATOR
                    = new BulkApiAdapter.BulkItemCreator<PortKnockingBulk, PortKnockingDBModel>() {

        @Override
        public PortKnockingBulk createItem(PortKnockingDBModel item) {
            return new PortKnockingBulkLocal(
                    item.getTitle(),
                    item.getExpression(),
                    item.getHostId(),
                    item.getIdInDatabase(),
                    item.getUpdatedAtTime()
            );
        }
    };

    public PortKnockingBulkLocal(String title,
                                 String expression,
                                 Long hostId,
                                 Long id,
                                 String updatedAtTime) {
        // The parent constructor runs first and may already have rewritten the host into a path
        // string before the local id is stored.
        super(title, expression, hostId, updatedAtTime);
        mId = id;
    }

    public Long getId() {
        return mId;
    }
}
