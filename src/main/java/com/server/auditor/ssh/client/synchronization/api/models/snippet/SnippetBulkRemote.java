/*
 * Bulk snippet that identifies itself by its server id under the id key. It is built from a
 * SnippetDBModel through BULK_CREATOR for use by a BulkApiAdapter.
 */
package com.server.auditor.ssh.client.synchronization.api.models.snippet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import validation.ModelValidator;

public class SnippetBulkRemote extends SnippetBulk {
    public static final BulkApiAdapter.BulkItemCreator<SnippetBulk, SnippetDBModel>
            BULK_CREATOR = new BulkApiAdapter.BulkItemCreator<SnippetBulk, SnippetDBModel>() {
        @Override
        public SnippetBulk createItem(SnippetDBModel model) {
            // The model goes to ModelValidator before any field is read, so the snippet is built
            // only after that check returns.
            ModelValidator.validate(model);
            return new SnippetBulkRemote(model.getTitle(), model.getExpression(),
                    model.getCloseAfterRunDefault(), model.getIdOnServer(),
                    model.getUpdatedAtTime(), model.isShared());
        }
    };

    /**
     * Has no getter in this class; Gson writes it under the id key.
     */
    @Expose
    @SerializedName("id")
    private Long mId;

    public SnippetBulkRemote(String label, String expression, Boolean autoClose, Long id, String updatedAt, Boolean isShared) {
        super(label, expression, autoClose, updatedAt, isShared);
        mId = id;
    }
}
