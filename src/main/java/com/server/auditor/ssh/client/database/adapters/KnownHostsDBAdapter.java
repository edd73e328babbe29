/*
 * Points DbAdapterAbstract at the known_hosts table and adds nothing else; every row an inherited
 * query returns becomes a KnownHostsDBModel built straight from the cursor.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;

/**
 * The known hosts.
 */
public class KnownHostsDBAdapter extends DbAdapterAbstract<KnownHostsDBModel> {

    public KnownHostsDBAdapter(SQLiteOpenHelper helper) {
        super(helper, DatabaseHelper.KNOWN_HOSTS);
    }

    @Override
    protected KnownHostsDBModel createItem(Cursor cursor) {
        return new KnownHostsDBModel(cursor);
    }
}
