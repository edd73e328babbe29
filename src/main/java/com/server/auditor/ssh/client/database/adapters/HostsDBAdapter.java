/*
 * Queries hosts by group and assembles a full Host by loading its group and configs through the
 * other adapters, all sharing this adapter's open helper. Every lookup goes by local id, so
 * deleted rows are skipped.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.config.LocalConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.Host;

import java.util.List;

/**
 * The hosts.
 */
public class HostsDBAdapter extends DbAdapterAbstract<HostDBModel> {

    public HostsDBAdapter(SQLiteOpenHelper helper) {
        super(helper, DatabaseHelper.HOSTS);
    }

    @Override
    protected HostDBModel createItem(Cursor cursor) {
        return new HostDBModel(cursor);
    }

    /**
     * The hosts directly inside the group; null gives the hosts outside any group.
     */
    public List<HostDBModel> getItemsListByGroupId(Long groupId) {
        // Top-level hosts need IS NULL, since group_id = NULL matches no row.
        if (groupId == null) {
            return query("group_id IS NULL AND " + NOT_DELETED);
        }
        return query("group_id = ? AND " + NOT_DELETED, String.valueOf(groupId));
    }

    /**
     * Counts direct members only, not hosts in nested groups; the long from queryNumEntries is
     * cast to int.
     */
    public int getItemsCountWhichNotDeleted(long groupId) {
        return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), table,
                "group_id = ? AND " + NOT_DELETED, new String[]{String.valueOf(groupId)});
    }

    /**
     * The stored host with its group and its SSH, Telnet or local settings; null when there is none.
     */
    public Host getApplicationModel(long id) {
        HostDBModel model = getItemByLocalId(id);
        if (model == null) {
            return null;
        }
        // Each config id is looked up only when it is set. An id that points to a deleted or
        // missing row gives a null config, the same as having none. For example, group_id 3 with
        // group 3 deleted gives a Host with a null group.
        SshRemoteConfigDBModel sshConfig = model.getSshConfigId() == null ? null
                : new SshConfigDBAdapter(helper).getItemByLocalId(model.getSshConfigId());
        TelnetRemoteConfigDBModel telnetConfig = model.getTelnetConfigId() == null ? null
                : new TelnetConfigDBAdapter(helper).getItemByLocalId(model.getTelnetConfigId());
        LocalConfigDBModel localConfig = model.getLocalConfigId() == null ? null
                : new LocalConfigDBAdapter(helper).getItemByLocalId(model.getLocalConfigId());
        // The SSH, Telnet and local configs are converted from their row models before the Host is
        // built, while the group is passed as its row model.
        return new Host(model,
                model.getGroupId() == null ? null : new GroupDBAdapter(helper).getItemByLocalId(model.getGroupId()),
                sshConfig == null ? null : sshConfig.convertToSshConfig(),
                telnetConfig == null ? null : telnetConfig.convertToTelnetConfig(),
                localConfig == null ? null : localConfig.convertToLocalConfig());
    }
}
