/*
 * Snippet-host link that adds its local database id under local_id. BULK_CREATOR turns a
 * SnippetHostDBModel into one of these for a BulkApiAdapter.
 */
package com.server.auditor.ssh.client.synchronization.api.models.snippethost;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import validation.ModelValidator;

public class SnippetHostBulkLocal extends SnippetHostBulk {
    public static final BulkApiAdapter.BulkItemCreator<SnippetHostBulk, SnippetHostDBModel>
            BULK_CREATOR = new BulkApiAdapter.BulkItemCreator<SnippetHostBulk, SnippetHostDBModel>() {
        @Override
        public SnippetHostBulk createItem(SnippetHostDBModel model) {
            // Validation runs before the fields are read. The superclass constructor then looks up
            // the snippet and host ids as remote ids and may rewrite them.
            ModelValidator.validate(model);
            return new SnippetHostBulkLocal(model.getSnippetId(), model.getHostId(),
                    model.getIdInDatabase(), model.getUpdatedAtTime());
        }
    };

    @Expose
    @SerializedName("local_id")
    private Long mId;

    /**
     * id is the local row id; snippetId and hostId go to the superclass in that order.
     */
    public SnippetHostBulkLocal(Long snippetId, Long hostId, Long id, String updatedAt) {
        super(snippetId, hostId, updatedAt);
        mId = id;
    }

    public Long getId() {
        return mId;
    }
}
