/*
 * Stores or deletes one identity row through IdentityApiAdapter, keyed by the id the Identity
 * object carries.
 */
package com.server.auditor.ssh.client.utils.groupmanager;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.synchronization.api.adapters.IdentityApiAdapter;

/**
 * Saves the identity typed into a host's or a group's SSH or Telnet settings, marked for the next
 * sync.
 */
public class IdentitySync {

    /**
     * Writes the identity over its stored row, or into a new row when it has none (its id is set
     * then), and returns its id. No identity, or an empty one, gives null; its row is left.
     */
    public static Long save(Identity identity) {
        if (identity == null || identity.isEmpty()) {
            return null;
        }
        // An identity with an id whose row is gone is treated as new: stored is null, a row is
        // posted, and the identity takes the new id.
        IdentityDBModel stored = identity.getId() == null ? null
                : SAFactory.getInstance().getIdentityDBAdapter().getItemByLocalId(identity.getId());
        // The model is built from the identity and the stored row, which is null for a new row.
        IdentityDBModel model = new IdentityDBModel(identity, stored);
        if (stored == null) {
            // The caller's Identity is changed here, so later reads of it see the new id.
            identity.setId(new IdentityApiAdapter().postItem(model));
        } else {
            new IdentityApiAdapter().putItem(model);
        }
        return identity.getId();
    }

    public static void remove(Long id) {
        // A null id, or a row no longer stored, does nothing.
        IdentityDBModel stored = id == null ? null : SAFactory.getInstance().getIdentityDBAdapter().getItemByLocalId(id);
        if (stored != null) {
            new IdentityApiAdapter().deleteItem(stored);
        }
    }
}
