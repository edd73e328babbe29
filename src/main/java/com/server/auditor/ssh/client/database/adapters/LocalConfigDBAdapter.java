/*
 * Serves the local_configs table with inherited methods only. HostsDBAdapter loads a host's local
 * config here through getItemByLocalId, so a deleted config row reads back as no config.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.config.LocalConfigDBModel;

/**
 * The local terminals' configs.
 */
public class LocalConfigDBAdapter extends DbAdapterAbstract<LocalConfigDBModel> {

    public LocalConfigDBAdapter(SQLiteOpenHelper helper) {
        super(helper, DatabaseHelper.LOCAL_CONFIGS);
    }

    @Override
    protected LocalConfigDBModel createItem(Cursor cursor) {
        return new LocalConfigDBModel(cursor);
    }
}
