/*
 * Brings the stored host chain of one SSH config in line with a ChainingHost and pushes the change
 * through the chain-hosts API adapter. saveChainingHosts turns the host list into a string and
 * looks up the existing record by SSH config id. It then creates, updates or deletes that record.
 * When no record exists and the list is empty, nothing happens.
 */
package com.server.auditor.ssh.client.utils.groupmanager;

import android.text.TextUtils;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract;
import com.server.auditor.ssh.client.utils.ChainHostListConverter;

public class ChainHostsSync {
    public static void saveChainingHosts(ChainingHost mChainingHost) {
        if (mChainingHost != null) {
            ChainHostsDBModel chainHostsDBModel =
                    SAFactory.getInstance().getChainHostsDBAdapter()
                            .getChainHostByConfigId(mChainingHost.getSshConfigId());

            // An empty string means the chain has no hosts, which drives the delete branch below.
            String newChaingHosts = ChainHostListConverter.hostListToString(mChainingHost.getHostList());

            if (chainHostsDBModel == null && !TextUtils.isEmpty(newChaingHosts)) {
                ChainHostsSync.createChainHosts(mChainingHost.getSshConfigId(), newChaingHosts);
            } else if (chainHostsDBModel != null && !TextUtils.isEmpty(newChaingHosts)) {
                ChainHostsSync.updateChainHosts(mChainingHost.getSshConfigId(), newChaingHosts);
            } else if (chainHostsDBModel != null && TextUtils.isEmpty(newChaingHosts)) {
                ChainHostsSync.deleteChainHosts(chainHostsDBModel);
            }
        }
    }

    /**
     * Reloads the record by config id rather than taking the caller's copy, then sends a put only
     * when the stored string differs, so an unchanged chain causes no API call.
     */
    private static void updateChainHosts(Long sshConfigId, String newChaingHosts) {
        ApiAdapterAbstract apiAdapter = SAFactory.getInstance().getChainHostsApiAdapter();
        ChainHostsDBModel chainHostsDBModel =
                SAFactory.getInstance().getChainHostsDBAdapter()
                        .getChainHostByConfigId(sshConfigId);

        // The caller has already found a record for this id, so the lookup is expected to return
        // one.
        if (!chainHostsDBModel.getChainigHosts().equals(newChaingHosts)) {
            chainHostsDBModel.setChainigHosts(newChaingHosts);
            apiAdapter.putItem(chainHostsDBModel);
        }
    }

    private static void createChainHosts(Long sshConfigId, String newChaingHosts) {
        ApiAdapterAbstract apiAdapterAbstract = SAFactory.getInstance().getChainHostsApiAdapter();
        // A fresh model holding only the config id and the serialized chain is posted as a new
        // item.
        apiAdapterAbstract.postItem(new ChainHostsDBModel(sshConfigId, newChaingHosts));
    }

    private static void deleteChainHosts(ChainHostsDBModel mChainHostsDBModel) {
        ApiAdapterAbstract apiAdapterAbstract = SAFactory.getInstance().getChainHostsApiAdapter();
        apiAdapterAbstract.deleteItem(mChainHostsDBModel);
    }
}
