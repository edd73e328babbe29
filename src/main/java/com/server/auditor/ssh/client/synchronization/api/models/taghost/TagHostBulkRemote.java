/*
 * Bulk-upload form of a tag-host link, identified by its server id under "id" and otherwise the
 * same as TagHostBulkLocal. Its tag and host ids pass through the same superclass lookup, so each
 * is sent either as a plain Long or as a "tag_set/" or "host_set/" string.
 */
package com.server.auditor.ssh.client.synchronization.api.models.taghost;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import validation.ModelValidator;

public class TagHostBulkRemote extends TagHostBulk {
    /**
     * After validation, getIdOnServer() supplies the link's own id. The model's tag and host ids
     * are passed on unchanged and resolved by the TagHostBulk constructor.
     */
    public static final BulkApiAdapter.BulkItemCreator<TagHostBulk, TagHostDBModel> BULK_CREATOR = new BulkApiAdapter.BulkItemCreator<TagHostBulk, TagHostDBModel>() {
        @Override
        public TagHostBulk createItem(TagHostDBModel model) {
            ModelValidator.validate(model);
            return new TagHostBulkRemote(
                    model.getTagId(),
                    model.getHostId(),
                    model.getIdOnServer(),
                    model.getUpdatedAtTime(),
                    model.isShared());
        }
    };
    @SuppressWarnings("unused")
    @Expose @SerializedName("id")
    private Long mId;

    public TagHostBulkRemote(Long tagId, Long hostId, Long id, String updatedAt, boolean isShared) {
        super(tagId, hostId, updatedAt, isShared);
        mId = id;
    }

    public Long getId() {
        return mId;
    }
}
