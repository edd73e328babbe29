/*
 * Gson model of a tag, made of a label marked with CryptField, an updated_at string and a nullable
 * is_shared flag exposed through Shareable. Subclasses add local or server ids for bulk upload,
 * change-password payloads and full server records.
 */
package com.server.auditor.ssh.client.synchronization.api.models.tag;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.CryptField;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.synchronization.api.Shareable;

public class Tag implements Shareable {
    @Expose @SerializedName("is_shared") private Boolean isShared;
    @CryptField @Expose @SerializedName("label") public String mLabel;
    @Expose @SerializedName("updated_at") public String mUpdatedAt;

    public Tag() {

    }

    public String getLabel() {
        return mLabel;
    }

    @Override
    public Boolean getShared(){
        return isShared;
    }

    public void setShared(Boolean isShared) {
        this.isShared = isShared;
    }

    /**
     * The primitive shared argument is boxed here, so a tag built this way always has a non-null
     * is_shared.
     */
    public Tag(String label, String updatedAt, boolean shared) {
        this.isShared = shared;
        this.mLabel = label;
        this.mUpdatedAt = updatedAt;
    }


    /**
     * Only the label is copied from the database model. isShared and mUpdatedAt stay null, so Gson
     * leaves them out under its default null handling.
     */
    public Tag(TagDBModel tagDBModel) {
        mLabel = tagDBModel.getTitle();
    }
}
