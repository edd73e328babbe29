/*
 * A plain DbAdapterAbstract for the snippets table. The base query loop hands each cursor row to
 * createItem, which returns a SnippetDBModel read from that row.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;

/**
 * The snippets.
 */
public class SnippetDBAdapter extends DbAdapterAbstract<SnippetDBModel> {

    public SnippetDBAdapter(SQLiteOpenHelper helper) {
        super(helper, DatabaseHelper.SNIPPETS);
    }

    @Override
    protected SnippetDBModel createItem(Cursor cursor) {
        return new SnippetDBModel(cursor);
    }
}
