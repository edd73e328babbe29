/*
 * Callback handed a group read from the database; it must accept null.
 */
package com.server.auditor.ssh.client.utils.groupmanager;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

/**
 * Called with the group read, or null when there is none.
 */
public interface GroupRequestCallback {
    void onGroupReceived(GroupDBModel group);
}
