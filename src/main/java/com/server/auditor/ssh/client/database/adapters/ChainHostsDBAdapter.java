/*
 * Reads chain rows for an SSH config and expands them into a ChainingHost of full Host models.
 * Each jump host is loaded through a HostsDBAdapter that uses the same open helper.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.utils.ModelUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The chain hosts: for an SSH config, the jump hosts it connects through.
 */
public class ChainHostsDBAdapter extends DbAdapterAbstract<ChainHostsDBModel> {

    public ChainHostsDBAdapter(SQLiteOpenHelper helper) {
        super(helper, DatabaseHelper.CHAIN_HOSTS);
    }

    @Override
    protected ChainHostsDBModel createItem(Cursor cursor) {
        return new ChainHostsDBModel(cursor);
    }

    public ChainHostsDBModel getChainHostByConfigId(Long sshConfigId) {
        // Without this check, String.valueOf would pass the text null as the argument and match
        // nothing.
        if (sshConfigId == null) {
            return null;
        }
        // Deleted chain rows are skipped; if several rows share the config, the one with the
        // lowest _id wins.
        return first(query("ssh_config_id = ? AND " + NOT_DELETED, String.valueOf(sshConfigId)));
    }

    /**
     * The config's jump hosts, in order; hosts no longer stored are left out. Null when the config
     * has no chain.
     */
    public ChainingHost getChainHostAppModelByConfigId(Long sshConfigId) {
        ChainHostsDBModel chain = getChainHostByConfigId(sshConfigId);
        if (chain == null) {
            return null;
        }
        HostsDBAdapter hosts = new HostsDBAdapter(helper);
        List<Host> hostList = new ArrayList<>();
        // Each id goes through getApplicationModel, which also skips deleted hosts. For stored ids
        // 4, 9 and 7 with host 9 deleted, the chain holds hosts 4 then 7.
        for (Long id : ModelUtils.toIdList(chain.getChainigHosts())) {
            Host host = hosts.getApplicationModel(id);
            if (host != null) {
                hostList.add(host);
            }
        }
        return new ChainingHost(sshConfigId, hostList);
    }
}
