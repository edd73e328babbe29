/*
 * Builds bulk rule items from RuleDBModel rows for rules identified by their local database id
 * under "local_id". BULK_CREATOR validates the row, reads its fields and hands them to the
 * constructor. The RuleBulk superclass then resolves the host reference through a database lookup,
 * so each call costs one host query whenever the row has a host id.
 */
package com.server.auditor.ssh.client.synchronization.api.models.pfrule;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import validation.ModelValidator;

public class RuleBulkLocal extends RuleBulk {
    @SerializedName("local_id")
    @Expose
    private Long mId;

    public Long getId() {
        return mId;
    }

    /**
     * hostId comes before id in the parameters and both are Long, so swapping them still compiles
     * but sends the wrong values.
     */
    public RuleBulkLocal(String type,
                         String boundAddress,
                         Integer localPort,
                         Integer remotePort,
                         String host,
                         Long hostId,
                         //id in database
                         Long id,
                         String updatedAt,
                         String label) {
        super(type, boundAddress, localPort, remotePort, host, hostId, updatedAt, label);
        mId = id;
    }

    public static final BulkApiAdapter.BulkItemCreator<RuleBulk, RuleDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<RuleBulk, RuleDBModel>() {
                @Override
                public RuleBulk createItem(RuleDBModel item) {
                    // Validation runs before any getter, so the fields are read only from a row
                    // that has already been checked.
                    ModelValidator.validate(item);
                    String type = item.getType();
                    String boundAddress = item.getBoundAddress();
                    Integer localPort = item.getLocalPort();
                    Integer remotePort = item.getRemotePort();
                    String host = item.getHost();
                    Long hostId = item.getHostId();
                    // The local row id from getIdInDatabase, which becomes "local_id"; the server
                    // id is not used here.
                    Long id = item.getIdInDatabase();
                    String updatedAt = item.getUpdatedAtTime();
                    String label = item.getLabel();

                    return new RuleBulkLocal(type, boundAddress, localPort, remotePort, host, hostId, id, updatedAt, label);
                }
            };
}
