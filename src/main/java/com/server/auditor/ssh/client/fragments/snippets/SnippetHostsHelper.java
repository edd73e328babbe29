/*
 * Walks every live snippet-host link and deletes the host's links through the API adapter.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetHostApiAdapter;

/**
 * Keeps the snippet-host links in step with the hosts.
 */
public class SnippetHostsHelper {

    /**
     * Unbinds the host's snippets; each link is marked for the next sync.
     */
    public static void removeHost(long hostId) {
        SnippetHostApiAdapter adapter = new SnippetHostApiAdapter();
        for (SnippetHostDBModel link : SAFactory.getInstance().getSnippetHostDBAdapter().getItemListWhichNotDeleted()) {
            // Compared as boxed Long values, so a link whose host id is null simply doesn't match
            // and nothing is unboxed.
            if (Long.valueOf(hostId).equals(link.getHostId())) {
                adapter.deleteItem(link);
            }
        }
    }
}
