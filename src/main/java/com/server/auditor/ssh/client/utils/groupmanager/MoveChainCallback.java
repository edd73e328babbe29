package com.server.auditor.ssh.client.utils.groupmanager;

/**
 * Called with the chained hosts that must move into the shared group first.
 */
public interface MoveChainCallback {
    void onActionRequired(Long[] hostIds);
}
