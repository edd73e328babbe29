/*
 * A plain DbAdapterAbstract for the snippet_hosts link table, with each row becoming a
 * SnippetHostDBModel. Lookups by snippet or host need a where clause passed to getItemList.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;

/**
 * The snippet-host links.
 */
public class SnippetHostDBAdapter extends DbAdapterAbstract<SnippetHostDBModel> {

    public SnippetHostDBAdapter(SQLiteOpenHelper helper) {
        super(helper, DatabaseHelper.SNIPPET_HOSTS);
    }

    @Override
    protected SnippetHostDBModel createItem(Cursor cursor) {
        return new SnippetHostDBModel(cursor);
    }
}
