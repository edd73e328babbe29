/*
 * Builds bulk rule items for rules that exist on the server, carrying the server id under "id".
 * BULK_CREATOR validates each RuleDBModel, copies its fields and constructs the item. The RuleBulk
 * superclass then turns the host's server id into either that id or a "host_set/{id}" string,
 * depending on whether the host is found locally.
 */
package com.server.auditor.ssh.client.synchronization.api.models.pfrule;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import validation.ModelValidator;

public class RuleBulkRemote extends RuleBulk {
    @SerializedName("id")
    @Expose
    private Long mId;

    public Long getId() {
        return mId;
    }

    /**
     * As in the local variant, hostId comes before id and both are Long; here id is the rule's own
     * server id, not the host's.
     */
    public RuleBulkRemote(String type,
                          String boundAddress,
                          Integer localPort,
                          Integer remotePort,
                          String host,
                          Long hostId,
                          //idOnServer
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
                    // The row is validated before any of its fields is read.
                    ModelValidator.validate(item);

                    String type = item.getType();
                    String boundAddress = item.getBoundAddress();
                    Integer localPort = item.getLocalPort();
                    Integer remotePort = item.getRemotePort();
                    String host = item.getHost();
                    Long hostId = item.getHostId();
                    // getIdOnServer gives the rule's id on the server, and a null value passes
                    // through unchanged.
                    Long id = item.getIdOnServer();
                    String updatedAt = item.getUpdatedAtTime();
                    String label = item.getLabel();

                    return new RuleBulkRemote(type, boundAddress, localPort, remotePort, host, hostId, id, updatedAt, label);
                }
            };
}
