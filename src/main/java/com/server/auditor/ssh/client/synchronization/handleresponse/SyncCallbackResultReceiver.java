/*
 * A single-method interface, so a lambda can implement it.
 */
package com.server.auditor.ssh.client.synchronization.handleresponse;

import android.os.Bundle;

/**
 * Gets the sync service's answers: the result code (the server's status, or -1 when the action
 * never reached it) and the extras, with "bundle_action" naming the action answered.
 */
public interface SyncCallbackResultReceiver {
    /**
     * Read "bundle_action" before acting on resultCode, since the same code can answer different
     * actions.
     */
    void onServiceCallback(int resultCode, Bundle resultData);
}
