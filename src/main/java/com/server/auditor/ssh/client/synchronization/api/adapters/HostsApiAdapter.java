/*
 * Gives the base class the host table from SAFactory, so host saves and deletes follow its
 * sync-status rules.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.HostDBModel;

/**
 * Saves the hosts and marks them for the next sync.
 */
public class HostsApiAdapter extends ApiAdapterAbstract<HostDBModel> {

    public HostsApiAdapter() {
        super(SAFactory.getInstance().getHostDBAdapter());
    }
}
