/*
 * Callback receiving the Throwable a failed save ended with.
 */
package com.server.auditor.ssh.client.utils.groupmanager;

/**
 * Called when a save fails.
 */
public interface ErrorCallback {
    void onError(Throwable throwable);
}
