/*
 * Extends the chain host payload with the chain's server id, serialized as "id". BULK_CREATOR
 * validates a stored chain model and then builds this item from its config id, host ids, server
 * id, update time and shared flag. The local variant builds from the local id instead.
 */
package com.server.auditor.ssh.client.synchronization.api.models.chainhost;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.utils.ModelUtils;

import java.util.List;

import validation.ModelValidator;

/**
 * Chain of hosts bulk item identified by its server id.
 */
public class ChainHostBulkRemote extends ChainHostBulk {

    @SerializedName("id")
    @Expose
    private Long mId;

    public ChainHostBulkRemote(Long sshConfigIdModel, List<Long> ids, Long remoteId, String updateAtTime, Boolean isShared) {
        super(sshConfigIdModel, ids, updateAtTime, isShared);
        mId = remoteId;
    }

    public Long getId() {
        return mId;
    }

    /**
     * Apart from the id, it reads the same model fields as the local creator, and it validates
     * before building.
     */
    public static final BulkApiAdapter.BulkItemCreator<ChainHostBulk, ChainHostsDBModel> BULK_CREATOR = model -> {
        ModelValidator.validate(model);
        return new ChainHostBulkRemote(model.getSshConfigId(), ModelUtils.toIdList(model.getChainigHosts()),
                model.getIdOnServer(), model.getUpdatedAtTime(), model.isShared());
    };
}
