package com.server.auditor.ssh.client.utils.groupmanager;

/**
 * Called when a save has finished.
 */
public interface SuccessCallback {
    void onSuccess();
}
