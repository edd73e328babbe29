/*
 * Maps one tag row between a title, a Cursor and ContentValues. A tag built from a title alone
 * starts with SyncableModel's defaults: status 0 and no ids.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A row of the tags table.
 */
public class TagDBModel extends SyncableModel {

    private final String title;

    public TagDBModel(String title) {
        this.title = title;
    }

    public TagDBModel(Cursor cursor) {
        super(cursor);
        title = getString(cursor, "title");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("title", title);
        return values;
    }

    public String getTitle() {
        return title;
    }
}
