/*
 * Callback taking the local database id of a host once it is saved.
 */
package com.server.auditor.ssh.client.utils.groupmanager;

/**
 * Called with the saved host's local id.
 */
public interface AddHostCallback {
    void onSuccess(long hostId);
}
