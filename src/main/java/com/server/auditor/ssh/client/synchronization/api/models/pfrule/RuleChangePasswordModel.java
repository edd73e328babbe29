/*
 * Packages one port-forwarding rule for re-upload: the rule fields and label are copied from a
 * database row, the server id comes from the caller, and the set name is fixed as "pfrule_set".
 */
package com.server.auditor.ssh.client.synchronization.api.models.pfrule;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.Cryptable;
import com.server.auditor.ssh.client.crypto.DecryptionFallback;
import com.server.auditor.ssh.client.database.models.RuleDBModel;

public class RuleChangePasswordModel extends RuleWithoutForeign {
    /**
     * The label is declared here because RuleWithoutForeign has no label field of its own.
     */
    @SerializedName("label")
    @Cryptable(decryptionFallback = DecryptionFallback.UNCHANGED)
    public String mLabel;
    @SerializedName("set_name")
    @Expose
    private final String mSetName = "pfrule_set";

    /**
     * A primitive long, so the empty constructor leaves it at 0 until Gson or the row constructor
     * sets it.
     */
    @Expose
    @SerializedName("id")
    private long mIdOnServer;

    public RuleChangePasswordModel() {
        super();
    }

    public RuleChangePasswordModel(RuleDBModel ruleDBModel, long idOnServer) {
        super(ruleDBModel);
        mIdOnServer = idOnServer;
        mLabel = ruleDBModel.getLabel();
    }
}
