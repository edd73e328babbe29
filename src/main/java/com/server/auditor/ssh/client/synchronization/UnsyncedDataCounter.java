package com.server.auditor.ssh.client.synchronization;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;

/**
 * Counts the rows changed or deleted on this device that no sync has sent yet.
 */
public class UnsyncedDataCounter {

    public int calcUnsyncedDataCount() {
        int count = 0;
        for (DbAdapterAbstract<?> table : BulkResponseHandler.tables(SAFactory.getInstance()).values()) {
            count += table.getItemListByStatus(DbAdapterAbstract.STATUS_CHANGED).size()
                    + table.getItemListByStatus(DbAdapterAbstract.STATUS_DELETED).size();
        }
        return count;
    }
}
