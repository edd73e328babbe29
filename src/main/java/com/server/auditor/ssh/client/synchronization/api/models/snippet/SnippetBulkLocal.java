/*
 * Bulk snippet that identifies itself by its local database id under the local_id key.
 * BULK_CREATOR is the factory a BulkApiAdapter can use to turn each SnippetDBModel into one of
 * these.
 */
package com.server.auditor.ssh.client.synchronization.api.models.snippet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

public class SnippetBulkLocal extends SnippetBulk {
    public static final BulkApiAdapter.BulkItemCreator<SnippetBulk, SnippetDBModel>
            BULK_CREATOR = new BulkApiAdapter.BulkItemCreator<SnippetBulk, SnippetDBModel>() {
        @Override
        public SnippetBulk createItem(SnippetDBModel model) {
            // Uses the database row id, not the server id, as local_id. Unlike the remote creator,
            // it runs no ModelValidator check first.
            return new SnippetBulkLocal(model.getTitle(), model.getExpression(),
                    model.getCloseAfterRunDefault(), model.getIdInDatabase(), model.getUpdatedAtTime(), model.isShared());
        }
    };

    /**
     * Lets a caller replace local_id after construction.
     */
    public void setId(Long id) {
        mId = id;
    }

    @Expose
    @SerializedName("local_id")
    private Long mId;

    public SnippetBulkLocal(String label, String expression,
                            Boolean autoClose, Long id, String updatedAt, Boolean isShared) {

        super(label, expression, autoClose, updatedAt, isShared);
        mId = id;
    }

    public Long getId() {
        return mId;
    }
}
