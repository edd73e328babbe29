/*
 * Takes the synced tables from BulkResponseHandler keyed by set name, and drops the two identity
 * sets when that setting is off. It then sums the rows in changed and deleted status.
 */
package com.server.auditor.ssh.client.synchronization;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;

import java.util.List;
import java.util.Map;

/**
 * Counts the rows changed or deleted on this device that no sync has sent yet (identities and
 * keys only when they sync).
 */
public class UnsyncedDataCounter {

    public int calcUnsyncedDataCount() {
        int count = 0;
        Map<String, DbAdapterAbstract<?>> tables = BulkResponseHandler.tables(SAFactory.getInstance());
        if (!SyncServiceHelper.isIdentitySynced()) {
            tables.keySet().removeAll(List.of("identity_set", "sshkeycrypt_set")); // never sent
        }
        for (DbAdapterAbstract<?> table : tables.values()) {
            // Example: two changed hosts and one deleted tag give 3; rows already sent have
            // neither status and add nothing.
            count += table.getItemListByStatus(DbAdapterAbstract.STATUS_CHANGED).size()
                    + table.getItemListByStatus(DbAdapterAbstract.STATUS_DELETED).size();
        }
        return count;
    }
}
