/*
 * Reads one snippet row from a Cursor and writes it back as ContentValues with the same columns;
 * every field is fixed once loaded.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A row of the snippets table.
 */
public class SnippetDBModel extends SyncableModel {

    private final String title;
    private final String expression;
    private final Boolean closeAfterRunDefault;

    public SnippetDBModel(Cursor cursor) {
        super(cursor);
        title = getString(cursor, "title");
        expression = getString(cursor, "expression");
        // Three states: NULL loads as null, 0 as false, and any other integer as true.
        // toContentValues writes the same Boolean back, so NULL stays NULL.
        closeAfterRunDefault = getBoolean(cursor, "close_after_run");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("title", title);
        values.put("expression", expression);
        values.put("close_after_run", closeAfterRunDefault);
        return values;
    }

    public String getTitle() {
        return title;
    }

    public String getExpression() {
        return expression;
    }

    public Boolean getCloseAfterRunDefault() {
        return closeAfterRunDefault;
    }
}
