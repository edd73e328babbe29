/*
 * Carries one chain row between a cursor and ContentValues, adding its two columns to those that
 * SyncableModel reads and writes.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A row of the chain hosts table: the jump hosts of an SSH config, as their local ids joined by commas.
 */
public class ChainHostsDBModel extends SyncableModel {

    private Long sshConfigId;
    private String chainigHosts;

    /**
     * Here the inherited sync fields are left at SyncableModel's defaults. The cursor constructor,
     * by contrast, reads them from the row.
     */
    public ChainHostsDBModel(Long sshConfigId, String chainigHosts) {
        this.sshConfigId = sshConfigId;
        this.chainigHosts = chainigHosts;
    }

    public ChainHostsDBModel(Cursor cursor) {
        super(cursor);
        sshConfigId = getLong(cursor, "ssh_config_id");
        chainigHosts = getString(cursor, "chaining_hosts");
    }

    @Override
    public ContentValues toContentValues() {
        // Starts from the base class's values so the sync columns are written too; a null config
        // id or host list is stored as SQL NULL.
        ContentValues values = super.toContentValues();
        values.put("ssh_config_id", sshConfigId);
        values.put("chaining_hosts", chainigHosts);
        return values;
    }

    public Long getSshConfigId() {
        return sshConfigId;
    }

    public void setSshConfigId(Long sshConfigId) {
        this.sshConfigId = sshConfigId;
    }

    public String getChainigHosts() {
        return chainigHosts;
    }

    public void setChainigHosts(String chainigHosts) {
        this.chainigHosts = chainigHosts;
    }
}
