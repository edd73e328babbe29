/*
 * Declares one callback that receives the group that was clicked.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

public interface GroupSharingSuccessView {
    void onGroupClicked(GroupDBModel group);
}
