/*
 * A plain DbAdapterAbstract for the tag_hosts link table, with each row read into a
 * TagHostDBModel. Filtering by tag or host takes a where clause passed to getItemList.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;

/**
 * The tag-host links.
 */
public class TagHostDBAdapter extends DbAdapterAbstract<TagHostDBModel> {

    public TagHostDBAdapter(SQLiteOpenHelper helper) {
        super(helper, DatabaseHelper.TAG_HOSTS);
    }

    @Override
    protected TagHostDBModel createItem(Cursor cursor) {
        return new TagHostDBModel(cursor);
    }
}
