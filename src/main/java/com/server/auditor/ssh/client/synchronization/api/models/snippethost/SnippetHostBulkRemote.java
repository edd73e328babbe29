/*
 * Snippet-host link that adds its server id under the id key. BULK_CREATOR validates a
 * SnippetHostDBModel and builds one of these from it for a BulkApiAdapter.
 */
package com.server.auditor.ssh.client.synchronization.api.models.snippethost;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import validation.ModelValidator;

public class SnippetHostBulkRemote extends SnippetHostBulk {
    public static final BulkApiAdapter.BulkItemCreator<SnippetHostBulk, SnippetHostDBModel>
            BULK_CREATOR = new BulkApiAdapter.BulkItemCreator<SnippetHostBulk, SnippetHostDBModel>() {
        @Override
        public SnippetHostBulk createItem(SnippetHostDBModel model) {
            ModelValidator.validate(model);
            // getIdOnServer supplies this link's id. The snippet and host ids pass through the
            // superclass constructor, which may turn either one into a set-prefixed string.
            return new SnippetHostBulkRemote(model.getSnippetId(), model.getHostId(),
                    model.getIdOnServer(), model.getUpdatedAtTime());
        }
    };

    @Expose
    @SerializedName("id")
    private Long mId;

    /**
     * Argument order is the snippet id, then the host id, then this link's id.
     */
    public SnippetHostBulkRemote(Long snippetId, Long hostId, Long id, String updatedAt) {
        super(snippetId, hostId, updatedAt);
        mId = id;
    }

    public Long getId() {
        return mId;
    }
}
