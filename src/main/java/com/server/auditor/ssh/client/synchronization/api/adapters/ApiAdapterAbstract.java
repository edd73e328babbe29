/*
 * Subclasses only pick the table. Each write sets the row's sync status itself, so callers never
 * set it, and deletes split on whether the server holds the row.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.SyncableModel;

/**
 * Saves the app's changes to one table and marks them for the next sync, which sends them to the
 * server.
 */
public abstract class ApiAdapterAbstract<T extends SyncableModel> {

    protected final DbAdapterAbstract<T> dbAdapter;

    protected ApiAdapterAbstract(DbAdapterAbstract<T> dbAdapter) {
        this.dbAdapter = dbAdapter;
    }

    /**
     * Adds the item and returns its local id.
     */
    public long postItem(T item) {
        // A row without a server id is sent by the bulk upload under its local id.
        item.setStatus(DbAdapterAbstract.STATUS_CHANGED);
        return dbAdapter.add(item);
    }

    public void putItem(T item) {
        // Setting changed also moves a row out of deleted status.
        item.setStatus(DbAdapterAbstract.STATUS_CHANGED);
        dbAdapter.putItem(item);
    }

    /**
     * An item the server doesn't know goes at once; one it knows is marked deleted until the next
     * sync has told the server.
     */
    public void deleteItem(T item) {
        if (item.getIdOnServer() == null) {
            dbAdapter.removeItemByLocalId(item.getIdInDatabase());
        } else {
            item.setStatus(DbAdapterAbstract.STATUS_DELETED);
            dbAdapter.putItem(item);
        }
    }
}
