/*
 * Connects the base class to SAFactory's snippet-host table, so link rows get changed or deleted
 * status like any other synced row.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;

/**
 * Saves the snippet-host links and marks them for the next sync.
 */
public class SnippetHostApiAdapter extends ApiAdapterAbstract<SnippetHostDBModel> {

    public SnippetHostApiAdapter() {
        super(SAFactory.getInstance().getSnippetHostDBAdapter());
    }
}
