/*
 * Creates, updates and removes SSH config rows through SshConfigApiAdapter, keeping each row's
 * identity and chain of jump hosts in step. Callers must keep the id returned, since update can
 * hand back a different one.
 */
package com.server.auditor.ssh.client.utils.groupmanager;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshConfigApiAdapter;

/**
 * Saves a host's or a group's SSH settings as an SSH config row, marked for the next sync.
 */
public class SshConfigSync {

    /**
     * Returns the new row's id; no settings give no row and null.
     */
    public static Long create(SshProperties properties) {
        if (properties == null) {
            return null;
        }
        // The identity is saved before the config model is built, so its row exists by then.
        IdentitySync.save(properties.getIdentity());
        return new SshConfigApiAdapter().postItem(new SshRemoteConfigDBModel(properties, null));
    }

    /**
     * Writes the settings into the stored row; a row no longer stored is made again.
     */
    public static Long update(Long id, SshProperties properties) {
        // update needs non-null properties; HostManager only calls it with them.
        SshRemoteConfigDBModel stored = SAFactory.getInstance().getSshConfigDBAdapter().getItemByLocalId(id);
        if (stored == null) {
            // A vanished row is made again, so the id returned then differs from the one passed.
            return create(properties);
        }
        IdentitySync.save(properties.getIdentity());
        new SshConfigApiAdapter().putItem(new SshRemoteConfigDBModel(properties, stored));
        return id;
    }

    /**
     * Removes the row with the chain of jump hosts and the identity it had.
     */
    public static void remove(Long id) {
        // The chain is found by config id and deleted before the config row, even when that row is
        // already gone.
        ChainHostsDBModel chain = SAFactory.getInstance().getChainHostsDBAdapter().getChainHostByConfigId(id);
        if (chain != null) {
            SAFactory.getInstance().getChainHostsApiAdapter().deleteItem(chain);
        }
        SshRemoteConfigDBModel stored = SAFactory.getInstance().getSshConfigDBAdapter().getItemByLocalId(id);
        if (stored != null) {
            IdentitySync.remove(stored.getIdentityId());
            new SshConfigApiAdapter().deleteItem(stored);
        }
    }
}
