/*
 * Writes the local config row straight through LocalConfigDBAdapter, with no API adapter in
 * between, unlike the SSH and Telnet configs.
 */
package com.server.auditor.ssh.client.utils.groupmanager;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.LocalConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.config.LocalConfigDBModel;
import com.server.auditor.ssh.client.models.properties.LocalProperties;

/**
 * Saves a local terminal's settings as a local config row. The row stays on this device.
 */
public class LocalConfigSync {

    /**
     * Writes the settings over the stored row, or into a new one, and returns its id. No settings
     * remove the stored row and give null.
     */
    public static Long save(Long storedId, LocalProperties properties) {
        LocalConfigDBAdapter adapter = SAFactory.getInstance().getLocalConfigDBAdapter();
        if (properties == null) {
            remove(storedId);
            return null;
        }
        LocalConfigDBModel model = new LocalConfigDBModel(properties);
        // The stored id is reused only while its row still exists.
        if (storedId != null && adapter.getItemByLocalId(storedId) != null) {
            model.setIdInDatabase(storedId);
        }
        adapter.putItem(model);
        // Read after putItem, so the id is whatever the model holds once it is written.
        return model.getIdInDatabase();
    }

    public static void remove(Long id) {
        // A null id is ignored, which lets callers pass a host's local config id unchecked.
        if (id != null) {
            SAFactory.getInstance().getLocalConfigDBAdapter().removeItemByLocalId(id);
        }
    }
}
