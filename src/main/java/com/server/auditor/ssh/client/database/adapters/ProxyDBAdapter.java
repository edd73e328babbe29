/*
 * Connects the proxies table to ProxyDBModel. The base class runs every query in _id order and
 * calls createItem once per cursor row; there is no proxy-specific logic here.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;

/**
 * The proxies.
 */
public class ProxyDBAdapter extends DbAdapterAbstract<ProxyDBModel> {

    public ProxyDBAdapter(SQLiteOpenHelper helper) {
        super(helper, DatabaseHelper.PROXIES);
    }

    @Override
    protected ProxyDBModel createItem(Cursor cursor) {
        return new ProxyDBModel(cursor);
    }
}
