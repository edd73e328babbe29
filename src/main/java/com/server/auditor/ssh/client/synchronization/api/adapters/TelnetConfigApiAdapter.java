/*
 * Runs the base class over SAFactory's Telnet config table: saves mark rows changed, and deletes
 * depend on whether the row has a server id.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;

/**
 * Saves the Telnet configs and marks them for the next sync.
 */
public class TelnetConfigApiAdapter extends ApiAdapterAbstract<TelnetRemoteConfigDBModel> {

    public TelnetConfigApiAdapter() {
        super(SAFactory.getInstance().getTelnetConfigDBAdapter());
    }
}
