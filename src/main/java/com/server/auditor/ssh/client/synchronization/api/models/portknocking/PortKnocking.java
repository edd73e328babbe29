/*
 * Base sync payload for a port-knocking entry: a label and a knocking expression, both exposed to
 * Gson and marked with CryptField. Subclasses add host links, ids and timestamps for bulk upload,
 * password change and full server data.
 */
package com.server.auditor.ssh.client.synchronization.api.models.portknocking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.CryptField;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;

public class PortKnocking {

    @CryptField
    @Expose
    @SerializedName("knocking")
    public String mKnocking;

    @CryptField
    @Expose
    @SerializedName("label")
    public String mLabel;

    public PortKnocking() {
    }

    public String getKnocking() {
        return mKnocking;
    }

    public String getLabel() {
        return mLabel;
    }

    public PortKnocking(String label, String knocking) {
        mLabel = label;
        mKnocking = knocking;
    }

    /**
     * Maps the database model's title to the label and its expression to the knocking value, so
     * the names differ between the two layers.
     */
    public PortKnocking(PortKnockingDBModel portKnockingDBModel) {
        mLabel = portKnockingDBModel.getTitle();
        mKnocking = portKnockingDBModel.getExpression();
    }
}
