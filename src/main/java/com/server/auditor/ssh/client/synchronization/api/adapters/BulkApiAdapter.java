/*
 * Reads rows by status from the one table it wraps; the caller supplies both creators and merges
 * the lists into its request. Nothing here changes a row's status.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import timber.log.Timber;

/**
 * One set of a bulk upload, read from its table: the rows changed on this device as bulk items
 * (a row the server knows under its server id, the others under their local id) and the server
 * ids of the rows deleted here. A row its creator refuses (IllegalArgumentException) stays out.
 */
public class BulkApiAdapter<B, D extends SyncableModel> {

    /**
     * Makes a row's bulk item.
     */
    public interface BulkItemCreator<B, D> {
        B createItem(D model);
    }

    private final DbAdapterAbstract<D> dbAdapter;

    public BulkApiAdapter(DbAdapterAbstract<D> dbAdapter) {
        this.dbAdapter = dbAdapter;
    }

    // The preparer readies each row before its item is made; null for creators that ready their
    // rows themselves.
    public List<B> getChangedItems(BulkItemCreator<B, D> localCreator, BulkItemCreator<B, D> remoteCreator,
                                   Consumer<D> preparer) {
        List<B> items = new ArrayList<>();
        for (D row : dbAdapter.getItemListByStatus(DbAdapterAbstract.STATUS_CHANGED)) {
            try {
                // The preparer runs inside the try, so an IllegalArgumentException it throws drops
                // the row too.
                if (preparer != null) {
                    preparer.accept(row);
                }
                // Example: a changed row with server id 42 goes through remoteCreator, while one
                // with a null server id goes through localCreator.
                items.add((row.getIdOnServer() == null ? localCreator : remoteCreator).createItem(row));
            } catch (IllegalArgumentException e) {
                // A dropped row keeps changed status, so it is tried again at the next upload and
                // is still counted as unsynced.
                Timber.e(e, "Row %d left out of the upload", row.getIdInDatabase());
            }
        }
        return items;
    }

    public List<Long> getDeletedIds() {
        List<Long> ids = new ArrayList<>();
        for (D row : dbAdapter.getItemListByStatus(DbAdapterAbstract.STATUS_DELETED)) {
            // Deleted rows carry server ids, because ApiAdapterAbstract.deleteItem removes rows
            // without one instead of marking them.
            ids.add(row.getIdOnServer());
        }
        return ids;
    }
}
