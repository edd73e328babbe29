/*
 * Adds the "updated_at" timestamp to the known-host fields for bulk sync items, while the local
 * and remote subclasses each add their id under a different key.
 */
package com.server.auditor.ssh.client.synchronization.api.models.knownhost;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;

public class KnownHostBulk extends KnownHost {
    @SerializedName("updated_at")
    @Expose
    public String mUpdatedAt;

    public KnownHostBulk() {
        super();
    }

    public KnownHostBulk(String hostname,
                         String publicKey,
                         String marker,
                         String comment,
                         String updatedAt) {
        super(hostname, publicKey, marker, comment);
        mUpdatedAt = updatedAt;
    }

    /**
     * Takes the timestamp from getUpdatedAtTime, so a bulk item built from a row carries the same
     * update time as that row.
     */
    public KnownHostBulk(KnownHostsDBModel knownHostsDBModel) {
        super(knownHostsDBModel);
        mUpdatedAt = knownHostsDBModel.getUpdatedAtTime();
    }

}
