package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

/**
 * Creates and holds the app's shared services.
 */
public final class SAFactory {

    private static SAFactory instance;

    private SyncServiceHelper syncServiceHelper;

    private SAFactory() {
    }

    public static synchronized SAFactory getInstance() {
        if (instance == null) {
            instance = new SAFactory();
        }
        return instance;
    }

    public static synchronized void resetInstance() {
        instance = null;
    }

    public synchronized SyncServiceHelper getSyncManager() {
        if (syncServiceHelper == null) {
            syncServiceHelper = new SyncServiceHelper(TermiusApplication.getTermiusAppContext());
        }
        return syncServiceHelper;
    }
}
