/*
 * Creates, updates and removes Telnet config rows through TelnetConfigApiAdapter together with
 * their identities; unlike SSH configs, no chain is involved.
 */
package com.server.auditor.ssh.client.utils.groupmanager;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.synchronization.api.adapters.TelnetConfigApiAdapter;

/**
 * Saves a host's or a group's Telnet settings as a Telnet config row, marked for the next sync.
 */
public class TelnetConfigSync {

    /**
     * Returns the new row's id; no settings give no row and null.
     */
    public static Long create(TelnetProperties properties) {
        if (properties == null) {
            return null;
        }
        // The identity is saved before the config model is built, so its row exists by then.
        IdentitySync.save(properties.getIdentity());
        return new TelnetConfigApiAdapter().postItem(new TelnetRemoteConfigDBModel(properties, null));
    }

    /**
     * Writes the settings into the stored row; a row no longer stored is made again.
     */
    public static Long update(Long id, TelnetProperties properties) {
        // Needs non-null properties; a vanished row is made again through create, which returns a
        // new id instead of the one passed.
        TelnetRemoteConfigDBModel stored = SAFactory.getInstance().getTelnetConfigDBAdapter().getItemByLocalId(id);
        if (stored == null) {
            return create(properties);
        }
        IdentitySync.save(properties.getIdentity());
        new TelnetConfigApiAdapter().putItem(new TelnetRemoteConfigDBModel(properties, stored));
        return id;
    }

    /**
     * Removes the row with the identity it had.
     */
    public static void remove(Long id) {
        TelnetRemoteConfigDBModel stored = SAFactory.getInstance().getTelnetConfigDBAdapter().getItemByLocalId(id);
        // A row no longer stored removes nothing, not even an identity.
        if (stored != null) {
            IdentitySync.remove(stored.getIdentityId());
            new TelnetConfigApiAdapter().deleteItem(stored);
        }
    }
}
