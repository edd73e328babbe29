/*
 * Binds DbAdapterAbstract to the ssh_keys table. Apart from createItem, which turns each cursor
 * row into an SshKeyDBModel, all behaviour is inherited, including soft-delete filtering.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

/**
 * The SSH keys.
 */
public class SshKeyDBAdapter extends DbAdapterAbstract<SshKeyDBModel> {

    public SshKeyDBAdapter(SQLiteOpenHelper helper) {
        super(helper, DatabaseHelper.SSH_KEYS);
    }

    @Override
    protected SshKeyDBModel createItem(Cursor cursor) {
        return new SshKeyDBModel(cursor);
    }
}
