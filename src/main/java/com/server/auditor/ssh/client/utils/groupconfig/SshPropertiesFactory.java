/*
 * Reads a group by local id, follows its SSH config id to the config row and converts that row to
 * SshProperties.
 */
package com.server.auditor.ssh.client.utils.groupconfig;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.properties.SshProperties;

/**
 * A group's SSH defaults; null when the group has none.
 */
public class SshPropertiesFactory {

    public static SshProperties create(long groupId) {
        GroupDBModel group = SAFactory.getInstance().getGroupDBAdapter().getItemByLocalId(groupId);
        // Any missing link ends with null: no such group, a group without an SSH config id, or an
        // id whose row is gone.
        if (group == null || group.getSshConfigId() == null) {
            return null;
        }
        SshRemoteConfigDBModel config = SAFactory.getInstance().getSshConfigDBAdapter()
                .getItemByLocalId(group.getSshConfigId());
        return config == null ? null : config.convertToSshConfig();
    }
}
