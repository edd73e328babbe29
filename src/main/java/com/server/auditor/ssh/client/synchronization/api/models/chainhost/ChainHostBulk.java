/*
 * Builds the JSON body sent to the sync API for one chain of hosts: its SSH config id, the ordered
 * host ids, the update time and the shared flag. The filling constructor asks the local SSH config
 * and host database adapters for each remote id. Any id with no local record is sent as a
 * "sshconfig_set/<id>" or "host_set/<id>" string instead of a number. Because of this the id
 * fields are typed Object, so each can hold either a Long or a String.
 */
package com.server.auditor.ssh.client.synchronization.api.models.chainhost;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.synchronization.api.Shareable;

import java.util.ArrayList;
import java.util.List;

public class ChainHostBulk implements Shareable {

    /**
     * Holds the Long passed to the constructor, or the "sshconfig_set/<id>" string when no local
     * SSH config has that remote id.
     */
    @SerializedName("ssh_config")
    @Expose
    private Object mSshConfigId;
    @Expose
    @SerializedName("hosts_chain")
    private List<Object> mHostIds = new ArrayList<>();
    @Expose
    @SerializedName("updated_at")
    public String mUpdatedAt;
    @Expose
    @SerializedName("is_shared")
    private Boolean isShared;

    /**
     * Leaves the config id, time and flag null and the host list empty.
     */
    public ChainHostBulk() {
    }

    @Override
    public Boolean getShared() {
        return isShared;
    }

    public Object getSshConfigId() {
        return mSshConfigId;
    }

    public void setSshConfigId(Object sshConfigId) {
        this.mSshConfigId = sshConfigId;
    }


    public ChainHostBulk(Long sshConfigId, List<Long> bulkList, String updatedAt, Boolean isShared) {
        mSshConfigId = sshConfigId;
        mHostIds.addAll(bulkList);
        mUpdatedAt = updatedAt;
        this.isShared = isShared;

        // ids without a local record are replaced with api links for resources
        DbAdapterAbstract con = SAFactory.getInstance().getSshConfigDBAdapter();
        DbAdapterAbstract host = SAFactory.getInstance().getHostDBAdapter();

        SshRemoteConfigDBModel sshConfigIdModel = (SshRemoteConfigDBModel) con.getItemByRemoteId(sshConfigId);
        if (sshConfigIdModel == null){
            mSshConfigId = String.format("%s/%s", "sshconfig_set", mSshConfigId);
        }

        // Indexes match because mHostIds started empty before addAll. For example, [5, 9] where
        // only 5 is stored locally becomes [5, "host_set/9"].
        for (int i = 0; i < bulkList.size(); i++) {
            Object id = bulkList.get(i);
            // The raw value is read back from bulkList, not from mHostIds, so the cast to Long is
            // always applied to an original id.
            HostDBModel item = (HostDBModel) host.getItemByRemoteId((Long) id);

            if (item == null){
                mHostIds.set(i, String.format("%s/%s", "host_set", id));
            }
        }
    }
}
