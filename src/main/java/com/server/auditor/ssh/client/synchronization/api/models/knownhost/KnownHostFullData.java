/*
 * Full known-host record as exchanged with the API, adding the server id, local id and update time
 * to the shared fields. Gson fills it through the empty constructor, while the seven-argument
 * constructor builds one by hand.
 */
package com.server.auditor.ssh.client.synchronization.api.models.knownhost;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;

public class KnownHostFullData extends KnownHost implements CryptoErrorInterface {

    @SerializedName("local_id")
    @Expose
    private Long mLocalId;

    /**
     * A primitive int, so a response without "id" leaves it at 0, whereas mLocalId stays null.
     */
    @SerializedName("id")
    @Expose
    private int mId;

    @SerializedName("updated_at")
    @Expose
    private String mUpdatedAt;


    public KnownHostFullData() {
        super();
    }

    /**
     * Implements the id accessor declared by CryptoErrorInterface and returns the server id.
     */
    @Override
    public int getId() {
        return mId;
    }

    public Long getLocalId() {
        return mLocalId;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public KnownHostFullData(String hostname,
                             String publicKey,
                             String marker,
                             String comment,
                             Long localId,
                             int id,
                             String updatedAt) {
        super(hostname, publicKey, marker, comment);
        this.mLocalId = localId;
        this.mId = id;
        this.mUpdatedAt = updatedAt;
    }
}
