/*
 * Table adapter for tags with nothing beyond DbAdapterAbstract except createItem, which wraps the
 * cursor's current row in a TagDBModel.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.TagDBModel;

/**
 * The tags.
 */
public class TagDBAdapter extends DbAdapterAbstract<TagDBModel> {

    public TagDBAdapter(SQLiteOpenHelper helper) {
        super(helper, DatabaseHelper.TAGS);
    }

    @Override
    protected TagDBModel createItem(Cursor cursor) {
        return new TagDBModel(cursor);
    }
}
