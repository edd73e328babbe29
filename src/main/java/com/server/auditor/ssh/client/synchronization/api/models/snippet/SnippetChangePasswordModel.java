/*
 * Snippet payload that carries a fixed set name and the snippet's server id.
 */
package com.server.auditor.ssh.client.synchronization.api.models.snippet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SnippetChangePasswordModel extends Snippet {
    @Expose
    @SerializedName("set_name")
    private final String mSetName;

    @Expose
    @SerializedName("id")
    private long mIdOnServer;

    /**
     * Both constructors set snippet_set as the set name; this no-argument one leaves the server id
     * at 0.
     */
    public SnippetChangePasswordModel() {
        mSetName = "snippet_set";
    }

    public SnippetChangePasswordModel(String label, String expression, Boolean autoClose, long idOnServer, Boolean isShared) {
        super(label, expression, autoClose, isShared);
        mSetName = "snippet_set";
        mIdOnServer = idOnServer;
    }
}
