/*
 * Full port-forwarding rule record as exchanged with the API: the base rule fields plus a label,
 * creation and update times, server and local ids, and a host reference held as a WithRecourseId.
 * No constructor is declared, so instances come from the implicit empty constructor and Gson fills
 * them. The getters only read the fields.
 */
package com.server.auditor.ssh.client.synchronization.api.models.pfrule;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.Cryptable;
import com.server.auditor.ssh.client.crypto.DecryptionFallback;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

public class RuleFullData extends RuleWithoutForeign implements CryptoErrorInterface {

    @SerializedName("label")
    @Cryptable(decryptionFallback = DecryptionFallback.UNCHANGED)
    public String mLabel;
    @SerializedName("created_at")
    @Expose
    private String mCreatedAt;
    @SerializedName("host")
    @Expose
    private WithRecourseId mHostId;
    /**
     * An int, so a response without "id" reads as 0, while mLocalId is a Long and reads as null.
     */
    @SerializedName("id")
    @Expose
    private int mId;
    @SerializedName("local_id")
    @Expose
    private Long mLocalId;
    @SerializedName("updated_at")
    @Expose
    private String mUpdatedAt;

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public WithRecourseId getHostId() {
        return mHostId;
    }

    /**
     * Satisfies CryptoErrorInterface by returning the server id.
     */
    @Override
    public int getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }

    public Long getLocalId() {
        return mLocalId;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }
}
