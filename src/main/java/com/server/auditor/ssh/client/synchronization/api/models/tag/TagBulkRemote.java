/*
 * Bulk-upload form of a tag, identified by its server id under "id". It differs from TagBulkLocal
 * only in that id, and it has no getter for it.
 */
package com.server.auditor.ssh.client.synchronization.api.models.tag;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import validation.ModelValidator;

public class TagBulkRemote extends Tag {
    /**
     * After validation, getIdOnServer() supplies the id, while the title, update time and
     * isShared() fill the inherited Tag fields through the three-argument constructor.
     */
    public static final BulkApiAdapter.BulkItemCreator<Tag, TagDBModel> BULK_CREATOR = new BulkApiAdapter.BulkItemCreator<Tag, TagDBModel>() {
        @Override
        public Tag createItem(TagDBModel model) {
            ModelValidator.validate(model);
            return new TagBulkRemote(
                    model.getTitle(),
                    model.getIdOnServer(),
                    model.getUpdatedAtTime(),
                    model.isShared());
        }
    };

    @SuppressWarnings("unused")
    @Expose @SerializedName("id")
    private Long mId;

    public TagBulkRemote(String label, Long id, String updatedAt, boolean shared) {
        super(label, updatedAt, shared);
        mId = id;
    }
}
