/*
 * Moves a group row between a cursor and ContentValues, on top of the sync columns that
 * SyncableModel handles. Only the title, the parent and the two config ids go to the database. The
 * parent model, the SSH and Telnet properties and the nested host count live only in memory.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

/**
 * A row of the groups table. A group made in an editor also carries its chosen parent and its SSH
 * and Telnet defaults until they are saved; the parent id is set from the chosen parent when the
 * group is checked for cycles.
 */
public class GroupDBModel extends SyncableModel {

    private String title;
    private Long parentGroupId;
    private Long sshConfigId;
    private Long telnetConfigId;
    private GroupDBModel parentGroupDBModel;
    private SshProperties sshConfig;
    private TelnetProperties telnetConfig;
    /**
     * Not a column: it stays 0 until setCountAllNestedHosts is called, and it is never saved to a
     * row or read from one.
     */
    private int countAllNestedHosts;

    /**
     * Leaves parentGroupId and both config ids null, so saving the model before they are set
     * writes NULL for the parent and both configs.
     */
    public GroupDBModel(String title, SshProperties sshConfig, TelnetProperties telnetConfig,
                        GroupDBModel parentGroupDBModel) {
        this.title = title;
        this.sshConfig = sshConfig;
        this.telnetConfig = telnetConfig;
        this.parentGroupDBModel = parentGroupDBModel;
    }

    /**
     * A group read from a row has no parent model and no SSH or Telnet properties; those getters
     * return null for it.
     */
    public GroupDBModel(Cursor cursor) {
        super(cursor);
        title = getString(cursor, "title");
        parentGroupId = getLong(cursor, "parent_group_id");
        sshConfigId = getLong(cursor, "ssh_config_id");
        telnetConfigId = getLong(cursor, "telnet_config_id");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("title", title);
        // ContentValues.put with a null Long stores SQL NULL. That is how a top-level group is
        // written, and it is what GroupDBAdapter's IS NULL queries find.
        values.put("parent_group_id", parentGroupId);
        values.put("ssh_config_id", sshConfigId);
        values.put("telnet_config_id", telnetConfigId);
        return values;
    }

    public String getTitle() {
        return title;
    }

    public Long getParentGroupId() {
        return parentGroupId;
    }

    public void setParentGroupId(Long parentGroupId) {
        this.parentGroupId = parentGroupId;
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

    public void setTelnetConfigId(Long telnetConfigId) {
        this.telnetConfigId = telnetConfigId;
    }

    public GroupDBModel getParentGroupDBModel() {
        return parentGroupDBModel;
    }

    public SshProperties getSshConfig() {
        return sshConfig;
    }

    public TelnetProperties getTelnetConfig() {
        return telnetConfig;
    }

    public int getCountAllNestedHosts() {
        return countAllNestedHosts;
    }

    public void setCountAllNestedHosts(int countAllNestedHosts) {
        this.countAllNestedHosts = countAllNestedHosts;
    }
}
