/*
 * Serves the ssh_configs table with inherited methods only. HostsDBAdapter reads a host's SSH
 * config here by local id, and a row with deleted status reads as absent.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;

/**
 * The SSH configs.
 */
public class SshConfigDBAdapter extends DbAdapterAbstract<SshRemoteConfigDBModel> {

    public SshConfigDBAdapter(SQLiteOpenHelper helper) {
        super(helper, DatabaseHelper.SSH_CONFIGS);
    }

    @Override
    protected SshRemoteConfigDBModel createItem(Cursor cursor) {
        return new SshRemoteConfigDBModel(cursor);
    }
}
