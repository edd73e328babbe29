/*
 * Snippet for bulk sync that adds an updated_at timestamp, either passed in directly or read from
 * a database model.
 */
package com.server.auditor.ssh.client.synchronization.api.models.snippet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;

public class SnippetBulk extends Snippet {
    @Expose
    @SerializedName("updated_at")
    public String mUpdatedAt;

    public SnippetBulk() {
    }

    public SnippetBulk(String label, String expression, Boolean autoClose, String updatedAt, Boolean isShared) {
        // The superclass constructor takes a primitive boolean, so a null isShared throws
        // NullPointerException on unboxing here.
        super(label, expression, autoClose, isShared);
        mUpdatedAt = updatedAt;
    }

    public SnippetBulk(SnippetDBModel model) {
        super(model);
        mUpdatedAt = model.getUpdatedAtTime();
    }
}
