/*
 * Passes the factory's chain-host table to the base class, which sets sync status on every save
 * and delete; nothing is overridden.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;

/**
 * Saves the chain hosts and marks them for the next sync.
 */
public class ChainHostsApiAdapter extends ApiAdapterAbstract<ChainHostsDBModel> {

    public ChainHostsApiAdapter() {
        super(SAFactory.getInstance().getChainHostsDBAdapter());
    }
}
