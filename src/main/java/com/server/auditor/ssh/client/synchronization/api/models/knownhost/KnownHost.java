/*
 * Holds the four known-host fields (hostname, public key, marker, comment) that the known-host
 * payload classes here share, with each Gson key fixed by @SerializedName. Subclasses add ids and
 * timestamps on top. They fill these fields either from explicit values or by copying them from a
 * KnownHostsDBModel through the third constructor.
 */
package com.server.auditor.ssh.client.synchronization.api.models.knownhost;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.CryptField;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;

public abstract class KnownHost {
    @Expose
    @SerializedName("comment")
    public String mComment;

    /**
     * Serialized under the plural key "hostnames" even though it holds a single string, so
     * renaming the key changes the JSON the API sees.
     */
    @Expose
    @SerializedName("hostnames")
    @CryptField
    public String mHostname;

    @Expose
    @SerializedName("key")
    @CryptField
    public String mPublicKey;

    @Expose
    @SerializedName("marker")
    public String mMarker;

    /**
     * Leaves every field null so that Gson can fill them during deserialization.
     */
    public KnownHost() {
    }

    public KnownHost(String hostname,
                     String publicKey,
                     String marker,
                     String comment) {

        mHostname = hostname;
        mPublicKey = publicKey;
        mMarker = marker;
        mComment = comment;
    }

    /**
     * Copies the four values straight from the database model, which must not be null.
     */
    public KnownHost(KnownHostsDBModel knownHostsDBModel) {
        this.mHostname = knownHostsDBModel.getHostname();
        this.mPublicKey = knownHostsDBModel.getPublicKey();
        this.mMarker = knownHostsDBModel.getMarker();
        this.mComment = knownHostsDBModel.getComment();
    }

    public String getComment() {
        return mComment;
    }

    public String getHostname() {
        return mHostname;
    }

    public String getMarker() {
        return mMarker;
    }

    public String getPublicKey() {
        return mPublicKey;
    }

}
