package com.server.auditor.ssh.client.synchronization;

import android.content.Context;
import android.content.Intent;

import com.server.auditor.ssh.client.app.TermiusStorage;

/**
 * Sends work to the sync service, one intent action a call.
 */
public class SyncServiceHelper {

    private final Context context;

    public SyncServiceHelper(Context context) {
        this.context = context;
    }

    public void startProfileAndBulkSync() {
        startAction("action_full_profile_bulk_sync");
    }

    /**
     * Sends the local changes; nothing is sent with sync off or nobody logged in.
     */
    public void startFullSync() {
        if (TermiusStorage.getInstance().isSyncEnabled() && TermiusStorage.getInstance().isLoggedIn()) {
            startAction("action_full_sync");
        }
    }

    private void startAction(String action) {
        Intent intent = new Intent(action);
        intent.setClassName(context, "com.server.auditor.ssh.client.synchronization.SyncIntentService");
        context.startService(intent);
    }
}
