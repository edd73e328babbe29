/*
 * Declares one callback that receives the group the user selected.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

public interface GroupSharingSimpleView {
    void onGroupSelected(GroupDBModel group);
}
