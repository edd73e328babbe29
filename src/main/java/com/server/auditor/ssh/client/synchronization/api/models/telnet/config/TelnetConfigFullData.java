/*
 * Holds a telnet config as received from the server: the shared display settings plus the server
 * id, a nested identity reference, the local id and the update stamp, all filled in by Gson.
 */
package com.server.auditor.ssh.client.synchronization.api.models.telnet.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

public class TelnetConfigFullData extends TelnetConfigWithoutForeign implements CryptoErrorInterface {

    @Expose
    @SerializedName("id")
    private int mId;
    /**
     * Unlike the bulk payload's flat Object field, the identity arrives here as a nested
     * WithRecourseId object.
     */
    @Expose
    @SerializedName("identity")
    private WithRecourseId mIdentityId;
    @Expose
    @SerializedName("local_id")
    private Long mLocalId;
    @Expose
    @SerializedName("updated_at")
    private String mUpdatedAt;

    /**
     * Returns the primitive server id, which stays 0 when the JSON has no "id".
     */
    @Override
    public int getId() {
        return mId;
    }

    public WithRecourseId getIdentityId() {
        return mIdentityId;
    }

    public Long getLocalId() {
        return mLocalId;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    /**
     * This is the only setter declared in this class; it lets a caller attach a database row id
     * after the server data has been parsed.
     */
    public void setLocalId(Long localId) {
        mLocalId = localId;
    }
}
