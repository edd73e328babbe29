/*
 * Bulk-upload form of a tag, identified by its local database row id under "local_id".
 * BULK_CREATOR validates a TagDBModel and builds the item from its title, row id, update time and
 * shared flag, which are passed in that order.
 */
package com.server.auditor.ssh.client.synchronization.api.models.tag;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import validation.ModelValidator;

public class TagBulkLocal extends Tag {
    /**
     * Validation runs before any getter is read, so a model rejected by ModelValidator never
     * yields an item. The result is typed as Tag for the generic bulk adapter.
     */
    public static final BulkApiAdapter.BulkItemCreator<Tag, TagDBModel> BULK_CREATOR = new BulkApiAdapter.BulkItemCreator<Tag, TagDBModel>() {
        @Override
        public Tag createItem(TagDBModel model) {
            ModelValidator.validate(model);
            return new TagBulkLocal(
                    model.getTitle(),
                    model.getIdInDatabase(),
                    model.getUpdatedAtTime(),
                    model.isShared());
        }
    };
    @SuppressWarnings("unused")
    @Expose @SerializedName("local_id")
    private Long mId;

    public TagBulkLocal(String label, Long id, String updatedAt, boolean shared) {
        super(label, updatedAt, shared);
        mId = id;
    }

    public Long getId() {
        return mId;
    }
}
