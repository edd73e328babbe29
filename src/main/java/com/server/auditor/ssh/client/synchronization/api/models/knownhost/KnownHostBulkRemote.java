/*
 * Builds bulk items for known hosts that already exist on the server, keyed by the server id under
 * "id". BULK_CREATOR first hands the row to ModelValidator.validate and then copies its fields
 * into a new KnownHostBulkRemote.
 */
package com.server.auditor.ssh.client.synchronization.api.models.knownhost;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import validation.ModelValidator;

public class KnownHostBulkRemote extends KnownHostBulk {
    @SerializedName("id")
    @Expose
    private Long mId;

    public KnownHostBulkRemote(Long id,
                               String hostname,
                               String publicKey,
                               String marker,
                               String comment,
                               String updatedAt) {
        super(hostname, publicKey, marker, comment, updatedAt);
        mId = id;
    }

    public static final BulkApiAdapter.BulkItemCreator<KnownHostBulk, KnownHostsDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<KnownHostBulk, KnownHostsDBModel>() {
                @Override
                public KnownHostBulk createItem(KnownHostsDBModel item) {
                    // The whole row is validated before any of its fields is read.
                    ModelValidator.validate(item);

                    // Uses getIdOnServer, so the JSON "id" is the server's id for this host rather
                    // than the local row id; a null id passes through unchanged.
                    Long id = item.getIdOnServer();
                    String hostname = item.getHostname();
                    String publicKey = item.getPublicKey();
                    String marker = item.getMarker();
                    String comment = item.getComment();
                    String updatedAt = item.getUpdatedAtTime();

                    return new KnownHostBulkRemote(id, hostname, publicKey, marker, comment, updatedAt);
                }
            };
}
