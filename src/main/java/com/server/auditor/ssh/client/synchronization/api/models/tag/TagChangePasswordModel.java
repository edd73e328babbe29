/*
 * Pairs a database tag's label with its server id and the constant set name "tag_set", so Gson
 * writes them together.
 */
package com.server.auditor.ssh.client.synchronization.api.models.tag;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.TagDBModel;

public class TagChangePasswordModel extends Tag {

    @Expose @SerializedName("id")
    private int mIdOnServer;

    @Expose @SerializedName("set_name")
    private final String mSetName = "tag_set";

    public TagChangePasswordModel(TagDBModel tagDBModel, int mIdOnServer) {
        super(tagDBModel);
        this.mIdOnServer = mIdOnServer;
    }

    /**
     * The no-argument constructor leaves the id at 0 and the label, timestamp and shared flag
     * null.
     */
    public TagChangePasswordModel() {

    }
}
