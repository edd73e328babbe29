/*
 * Shared snippet payload for sync requests and responses. It holds the label, script, auto-close
 * flag and shared flag, and Gson annotations map each field to a JSON key; the label and script
 * are also marked with CryptField. Subclasses add ids and timestamps for each request shape, and
 * they fill these fields through one of the three constructors.
 */
package com.server.auditor.ssh.client.synchronization.api.models.snippet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.CryptField;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.synchronization.api.Shareable;

public abstract class Snippet implements Shareable {
    @Expose
    @CryptField
    @SerializedName("label")
    public String mLabel;

    @Expose
    @CryptField
    @SerializedName("script")
    public String mExpression;

    @Expose
    @SerializedName("auto_close")
    public Boolean mAutoClose;

    @Expose
    @SerializedName("is_shared")
    private Boolean isShared;

    @Override
    public Boolean getShared() {
        return isShared;
    }

    public void setShared(Boolean shared) {
        isShared = shared;
    }

    public Snippet() {
    }

    public Snippet(String label, String expression, Boolean autoClose, boolean isShared) {
        mLabel = label;
        mExpression = expression;
        mAutoClose = autoClose;
        this.isShared = isShared;
    }

    /**
     * Maps database names onto wire names: the title becomes label, and the close-after-run
     * default becomes auto_close.
     */
    public Snippet(SnippetDBModel model) {
        mLabel = model.getTitle();
        mExpression = model.getExpression();
        mAutoClose = model.getCloseAfterRunDefault();
        isShared = model.isShared();
    }

    public Boolean getAutoClose() {
        return mAutoClose;
    }

    public String getExpression() {
        return mExpression;
    }

    public String getLabel() {
        return mLabel;
    }
}
