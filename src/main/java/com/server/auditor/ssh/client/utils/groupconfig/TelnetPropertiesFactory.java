/*
 * Reads a group by local id, follows its Telnet config id to the config row and converts that row
 * to TelnetProperties.
 */
package com.server.auditor.ssh.client.utils.groupconfig;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

/**
 * A group's Telnet defaults; null when the group has none.
 */
public class TelnetPropertiesFactory {

    public static TelnetProperties create(long groupId) {
        GroupDBModel group = SAFactory.getInstance().getGroupDBAdapter().getItemByLocalId(groupId);
        // Any missing link ends with null: no such group, a group without a Telnet config id, or
        // an id whose row is gone.
        if (group == null || group.getTelnetConfigId() == null) {
            return null;
        }
        TelnetRemoteConfigDBModel config = SAFactory.getInstance().getTelnetConfigDBAdapter()
                .getItemByLocalId(group.getTelnetConfigId());
        return config == null ? null : config.convertToTelnetConfig();
    }
}
