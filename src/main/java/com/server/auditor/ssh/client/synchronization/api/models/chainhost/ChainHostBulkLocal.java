/*
 * Extends the chain host payload with the chain's local database id, serialized as "local_id".
 * BULK_CREATOR validates a stored chain model and then builds this item from its config id, its
 * host ids, its local id, its update time and its shared flag.
 */
package com.server.auditor.ssh.client.synchronization.api.models.chainhost;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.utils.ModelUtils;

import java.util.ArrayList;

import validation.ModelValidator;

/**
 * Chain of hosts bulk item identified by its local database id.
 */
public class ChainHostBulkLocal extends ChainHostBulk {

    @SerializedName("local_id")
    @Expose
    private Long mId;

    public ChainHostBulkLocal(Long sshConfigIdModel, ArrayList<Long> ids, Long idInDb, String updateAtTime, Boolean isShared) {
        super(sshConfigIdModel, ids, updateAtTime, isShared);
        mId = idInDb;
    }

    public Long getId() {
        return mId;
    }

    /**
     * ModelValidator runs before any field is read, so a model that fails validation never reaches
     * the constructor or its database lookups.
     */
    public static final BulkApiAdapter.BulkItemCreator<ChainHostBulk, ChainHostsDBModel> BULK_CREATOR = model -> {
        ModelValidator.validate(model);
        return new ChainHostBulkLocal(model.getSshConfigId(), ModelUtils.toIdList(model.getChainigHosts()),
                model.getIdInDatabase(), model.getUpdatedAtTime(), model.isShared());
    };
}
