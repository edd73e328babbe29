/*
 * Represents a port-forwarding rule as a bulk sync item, adding a host reference, an update time
 * and a label to the rule fields. The constructor resolves the host reference by querying the host
 * adapter from SAFactory, so building an item reads the local database. clearServerId lets a
 * caller drop the reference after construction.
 */
package com.server.auditor.ssh.client.synchronization.api.models.pfrule;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.crypto.Cryptable;
import com.server.auditor.ssh.client.crypto.DecryptionFallback;
import com.server.auditor.ssh.client.database.models.HostDBModel;

public class RuleBulk extends RuleWithoutForeign {
    /**
     * Either the host's server id or "host_set/{id}" when the host is not found locally.
     */
    @SerializedName("host")
    private Object mServerId;
    @SerializedName("updated_at")
    public String mUpdatedAt;
    @SerializedName("label")
    @Cryptable(decryptionFallback = DecryptionFallback.UNCHANGED)
    public String mLabel;

    /**
     * hostId is the host's server id; when it is null no lookup runs and mServerId stays null.
     * Example: hostId 42 with a matching local host stores 42 as a Long, and without a match it
     * stores the string "host_set/42".
     */
    public RuleBulk(String type,
             String boundAddress,
             Integer localPort,
             Integer remotePort,
             String host,
             //serverId of the host
             Long hostId,
             String updatedAt,
             String label) {
        super(type, boundAddress, localPort, remotePort, host);
        if (hostId != null) {

            HostDBModel hostDBModel = (HostDBModel) SAFactory.getInstance().getHostDBAdapter()
                    .getItemByRemoteId(hostId);

            /**
             * Reference the host by set name and id if it is not found locally
             */
            if (hostDBModel == null) {
                mServerId = String.format("%s/%s", "host_set", hostId);

            } else {
                mServerId = hostId;
            }

        }
        mUpdatedAt = updatedAt;
        mLabel = label;
    }

    /**
     * Nulls the host reference so that the serialized item names no host.
     */
    public void clearServerId(){
        mServerId = null;
    }

    public Object getServerId() {
        return mServerId;
    }
}
