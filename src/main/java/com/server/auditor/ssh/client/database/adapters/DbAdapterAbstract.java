/*
 * Base for every table adapter: subclasses supply only the table name and createItem, and all
 * reads and writes go through the shared helper. Reads funnel through query, which turns each
 * cursor row into a model via createItem in _id order, and through first, which picks the
 * earliest. Deletion is marked with a status value; the remove methods, by contrast, delete rows
 * outright.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.SyncableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one table as models. Rows marked deleted wait for the next sync to tell the server; the
 * reads by local id and the lists leave them out, the read by server id doesn't.
 */
public abstract class DbAdapterAbstract<T extends SyncableModel> implements AdapterInterface<T> {

    /**
     * Values of the status column. 0 matches the schema's default, so a freshly inserted row reads
     * as changed unless its values set a status.
     */
    public static final int STATUS_CHANGED = 0;
    public static final int STATUS_SYNCED = 1;
    public static final int STATUS_DELETED = 2;

    /**
     * Joined with AND into selections; a row whose status is 2 never matches.
     */
    protected static final String NOT_DELETED = "status != " + STATUS_DELETED;

    protected final SQLiteOpenHelper helper;
    protected final String table;

    protected DbAdapterAbstract(SQLiteOpenHelper helper, String table) {
        this.helper = helper;
        this.table = table;
    }

    protected abstract T createItem(Cursor cursor);

    @Override
    public long add(T item) {
        // insertOrThrow throws SQLException on a failed insert instead of returning -1, so the
        // item never gets -1 as its id.
        long id = helper.getWritableDatabase().insertOrThrow(table, null, item.toContentValues());
        item.setIdInDatabase(id);
        return id;
    }

    /**
     * Writes the row of the item's local id; an item not stored yet is added.
     */
    @Override
    public void putItem(T item) {
        // Ids at or below zero count as unsaved. An update by an id that has no row changes
        // nothing and adds nothing.
        if (item.getIdInDatabase() <= 0) {
            add(item);
        } else {
            helper.getWritableDatabase().update(table, item.toContentValues(), "_id = ?",
                    new String[]{String.valueOf(item.getIdInDatabase())});
        }
    }

    @Override
    public void remove(String whereClause) {
        helper.getWritableDatabase().delete(table, whereClause, null);
    }

    public void removeItemByLocalId(long id) {
        helper.getWritableDatabase().delete(table, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void removeItemByRemoteId(long id) {
        helper.getWritableDatabase().delete(table, "id_on_server = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Writes a row the server sent: over the row of the local id when that is stored, else as a
     * new row. Returns the row's local id.
     */
    public long putValues(Long localId, ContentValues values) {
        // update returns the number of rows changed. A local id of 12 with no row 12 gives 0, so
        // the values are inserted and the new id, not 12, is returned.
        if (localId != null && helper.getWritableDatabase().update(table, values, "_id = ?",
                new String[]{String.valueOf(localId)}) > 0) {
            return localId;
        }
        return helper.getWritableDatabase().insertOrThrow(table, null, values);
    }

    @Override
    public T getItemByLocalId(long id) {
        return first(query("_id = ? AND " + NOT_DELETED, String.valueOf(id)));
    }

    @Override
    public T getItemByRemoteId(long id) {
        return first(query("id_on_server = ?", String.valueOf(id)));
    }

    @Override
    public List<T> getItemList(String whereClause) {
        return query(whereClause);
    }

    // The rows with this sync status (changed, synced or deleted).
    public List<T> getItemListByStatus(int status) {
        return query("status = ?", String.valueOf(status));
    }

    @Override
    public List<T> getItemListWhichNotDeleted() {
        return query(NOT_DELETED);
    }

    /**
     * An empty selectionArgs is passed as null, and a null selection means every row.
     * Try-with-resources closes the cursor even if createItem throws.
     */
    protected List<T> query(String selection, String... selectionArgs) {
        List<T> items = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(table, null, selection,
                selectionArgs.length == 0 ? null : selectionArgs, null, null, "_id")) {
            while (cursor.moveToNext()) {
                items.add(createItem(cursor));
            }
        }
        return items;
    }

    protected static <T> T first(List<T> items) {
        // Returns null on an empty list, so callers must check the result before use.
        return items.isEmpty() ? null : items.get(0);
    }
}
