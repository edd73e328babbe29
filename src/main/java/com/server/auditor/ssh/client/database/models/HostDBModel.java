/*
 * Maps one hosts row between three forms: a Host being saved, a database Cursor, and the
 * ContentValues written back. The Host constructor takes the config ids from the caller, because a
 * Host carries no row ids for them, and fills the group link from the group's local id. The Cursor
 * constructor reads every column, including the inherited sync columns through SyncableModel.
 * toContentValues writes the same column names the Cursor constructor reads, so a loaded row
 * written back is unchanged unless a setter was called in between.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.icons.os.OsModelType;
import com.server.auditor.ssh.client.models.Host;

/**
 * A row of the hosts table: the address and title, the system, the group and the SSH, Telnet or
 * local configs it uses.
 */
public class HostDBModel extends SyncableModel {

    private final String address;
    private final String title;
    private final OsModelType osModelType;
    private final String icon;
    private Long sshConfigId;
    private Long telnetConfigId;
    private final Long localConfigId;
    private Long groupId;
    private String interactionDate;
    private Boolean backspaceType;

    public HostDBModel(Host host, Long sshConfigId, Long telnetConfigId) {
        // Hosts without a local terminal config: the local config column is written as NULL.
        this(host, sshConfigId, telnetConfigId, null);
    }

    public HostDBModel(Host host, Long sshConfigId, Long telnetConfigId, Long localConfigId) {
        address = host.getHost();
        title = host.getAlias();
        osModelType = host.getOsModelType();
        // A Host gives no icon, so a row built from one always stores a NULL icon column.
        icon = null;
        this.sshConfigId = sshConfigId;
        this.telnetConfigId = telnetConfigId;
        this.localConfigId = localConfigId;
        // The group link is the group's local row id, not its server id; a host with no group gets
        // NULL.
        groupId = host.getGroup() != null ? host.getGroup().getIdInDatabase() : null;
        interactionDate = host.getInteractionDate();
        backspaceType = host.getBackspaceType();
        // Only the shared flag comes from the Host. The other sync fields keep the defaults of
        // SyncableModel's empty constructor: local id 0, no server id and status 0.
        setShared(host.isShared());
    }

    public HostDBModel(Cursor cursor) {
        super(cursor);
        address = getString(cursor, "address");
        title = getString(cursor, "title");
        osModelType = OsModelType.fromName(getString(cursor, "os_name"));
        icon = getString(cursor, "icon");
        sshConfigId = getLong(cursor, "ssh_config_id");
        telnetConfigId = getLong(cursor, "telnet_config_id");
        localConfigId = getLong(cursor, "local_config_id");
        groupId = getLong(cursor, "group_id");
        interactionDate = getString(cursor, "interaction_date");
        backspaceType = getBoolean(cursor, "backspace_type");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("address", address);
        values.put("title", title);
        // The type is stored by name(), the string the Cursor constructor hands back to
        // OsModelType.fromName; osModelType must not be null here.
        values.put("os_name", osModelType.name());
        values.put("icon", icon);
        values.put("ssh_config_id", sshConfigId);
        values.put("telnet_config_id", telnetConfigId);
        values.put("local_config_id", localConfigId);
        values.put("group_id", groupId);
        values.put("interaction_date", interactionDate);
        values.put("backspace_type", backspaceType);
        return values;
    }

    public String getAddress() {
        return address;
    }

    public String getTitle() {
        return title;
    }

    public OsModelType getOsModelType() {
        return osModelType;
    }

    public String getIcon() {
        return icon;
    }

    public Long getSshConfigId() {
        return sshConfigId;
    }

    public void setSshConfigId(Long sshConfigId) {
        this.sshConfigId = sshConfigId;
    }

    public Long getTelnetConfigId() {
        return telnetConfigId;
    }

    public Long getLocalConfigId() {
        return localConfigId;
    }

    public void setTelnetConfigId(Long telnetConfigId) {
        this.telnetConfigId = telnetConfigId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getInteractionDate() {
        return interactionDate;
    }

    public void setInteractionDate(String interactionDate) {
        this.interactionDate = interactionDate;
    }

    public Boolean getBackspaceType() {
        return backspaceType;
    }

    public void setBackspaceType(Boolean backspaceType) {
        this.backspaceType = backspaceType;
    }
}
