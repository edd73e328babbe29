/*
 * Turns a KnownHostsDBModel row into a bulk item that identifies itself by its local database id
 * under "local_id". The shared BULK_CREATOR is the hook a BulkApiAdapter calls for each row. It
 * reads each field from the row and passes the values in the constructor's parameter order.
 */
package com.server.auditor.ssh.client.synchronization.api.models.knownhost;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

public class KnownHostBulkLocal extends KnownHostBulk {
    /**
     * Private and set only by the constructor, so Gson serialization is the only place it is read.
     */
    @SerializedName("local_id")
    @Expose
    private Long mId;

    public KnownHostBulkLocal(Long id,
                              String hostname,
                              String publicKey,
                              String marker,
                              String comment,
                              String updatedAt) {
        super(hostname, publicKey, marker, comment, updatedAt);
        mId = id;
    }


    /**
     * Stateless anonymous creator, so one static instance serves every call; the id comes from
     * getIdInDatabase, not from the server id.
     */
    public static final BulkApiAdapter.BulkItemCreator<KnownHostBulk, KnownHostsDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<KnownHostBulk, KnownHostsDBModel>() {
                @Override
                public KnownHostBulk createItem(KnownHostsDBModel item) {
                    Long localId = item.getIdInDatabase();
                    String hostname = item.getHostname();
                    String publicKey = item.getPublicKey();
                    String marker = item.getMarker();
                    String comment = item.getComment();
                    String updatedAt = item.getUpdatedAtTime();

                    return new KnownHostBulkLocal(localId, hostname, publicKey, marker, comment, updatedAt);
                }
            };
}
