/*
 * Generic table contract implemented by DbAdapterAbstract. There, add returns the new row's local
 * id, single-item reads give null when nothing matches, and lists come ordered by _id.
 */
package com.server.auditor.ssh.client.database.adapters;

import java.util.List;

/**
 * Reads and writes the rows of one table. A where clause of null means every row.
 */
public interface AdapterInterface<T> {

    long add(T item);

    void putItem(T item);

    void remove(String whereClause);

    T getItemByLocalId(long id);

    T getItemByRemoteId(long id);

    List<T> getItemList(String whereClause);

    List<T> getItemListWhichNotDeleted();
}
