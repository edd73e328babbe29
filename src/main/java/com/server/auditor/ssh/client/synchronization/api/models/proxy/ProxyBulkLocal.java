/*
 * Bulk form of a proxy that identifies itself by its local database id, serialized as "local_id",
 * beside the type, address, port, identity, update time and shared flag inherited from ProxyBulk.
 */
package com.server.auditor.ssh.client.synchronization.api.models.proxy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

public class ProxyBulkLocal extends ProxyBulk {
    @Expose
    @SerializedName("local_id")
    private Long mId;

    /**
     * Shared creator that maps a ProxyDBModel to this type, passing getIdInDatabase as the id;
     * identity resolution happens in the ProxyBulk constructor during creation.
     */
    public static final BulkApiAdapter.BulkItemCreator<ProxyBulk, ProxyDBModel> BULK_CREATOR
            = new BulkApiAdapter.BulkItemCreator<ProxyBulk, ProxyDBModel>() {

        @Override
        public ProxyBulk createItem(ProxyDBModel item) {
            return new ProxyBulkLocal(item.getType(),
                    item.getHost(),
                    item.getPort(),
                    item.getIdentityId(),
                    item.getIdInDatabase(),
                    item.getUpdatedAtTime(),
                    item.isShared()
            );
        }
    };

    public ProxyBulkLocal(String type,
                          String chainAddress,
                          int chainPort,
                          Long identityId,
                          Long id,
                          String updatedAtTime,
                          Boolean isShared ) {

        // The parent constructor runs first and may already have rewritten or cleared the identity
        // before the local id is stored.
        super(type, chainAddress, chainPort, identityId, updatedAtTime, isShared);
        mId = id;
    }

    public Long getId() {
        return mId;
    }
}
