/*
 * Binds DbAdapterAbstract to the identities table, inheriting every read, write and soft-delete
 * filter. createItem only wraps each cursor row in an IdentityDBModel, so all column mapping lives
 * in that model.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;

/**
 * The identities.
 */
public class IdentityDBAdapter extends DbAdapterAbstract<IdentityDBModel> {

    public IdentityDBAdapter(SQLiteOpenHelper helper) {
        super(helper, DatabaseHelper.IDENTITIES);
    }

    @Override
    protected IdentityDBModel createItem(Cursor cursor) {
        return new IdentityDBModel(cursor);
    }
}
