/*
 * Serves the telnet_configs table with inherited methods only. HostsDBAdapter reads a host's
 * Telnet config here through getItemByLocalId, so a config whose status marks it deleted comes
 * back as null.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;

/**
 * The Telnet configs.
 */
public class TelnetConfigDBAdapter extends DbAdapterAbstract<TelnetRemoteConfigDBModel> {

    public TelnetConfigDBAdapter(SQLiteOpenHelper helper) {
        super(helper, DatabaseHelper.TELNET_CONFIGS);
    }

    @Override
    protected TelnetRemoteConfigDBModel createItem(Cursor cursor) {
        return new TelnetRemoteConfigDBModel(cursor);
    }
}
