/*
 * Uses the base class unchanged over SAFactory's SSH config table; a config the server never saw
 * is removed at once on delete.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;

/**
 * Saves the SSH configs and marks them for the next sync.
 */
public class SshConfigApiAdapter extends ApiAdapterAbstract<SshRemoteConfigDBModel> {

    public SshConfigApiAdapter() {
        super(SAFactory.getInstance().getSshConfigDBAdapter());
    }
}
