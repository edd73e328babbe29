/*
 * Serves the last_connections table through DbAdapterAbstract alone. The inherited queries return
 * rows in _id order, and createItem builds a LastConnectionDbModel from the cursor positioned on
 * each row.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;

/**
 * The connection history.
 */
public class LastConnectionDBAdapter extends DbAdapterAbstract<LastConnectionDbModel> {

    public LastConnectionDBAdapter(SQLiteOpenHelper helper) {
        super(helper, DatabaseHelper.LAST_CONNECTIONS);
    }

    @Override
    protected LastConnectionDbModel createItem(Cursor cursor) {
        return new LastConnectionDbModel(cursor);
    }
}
