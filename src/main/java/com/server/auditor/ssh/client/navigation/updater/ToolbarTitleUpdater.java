package com.server.auditor.ssh.client.navigation.updater;

import androidx.appcompat.app.ActionBar;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppStorage;
import com.server.auditor.ssh.client.contracts.HostEditorContract;

/**
 * Sets the action bar title from a contract's title resource. For the user-info title while logged
 * in, it shows the account username instead. A null contract, a null action bar or a zero resource
 * id leaves the title unchanged.
 */
public class ToolbarTitleUpdater {

    private ActionBar actionBar;

    public ToolbarTitleUpdater(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void updateTitle(HostEditorContract contract) {
        if (contract == null) {
            return;
        }

        final int titleId = contract.getTitleRes();
        // 0 is never a valid resource id, so here it means "no title".
        if (actionBar != null && titleId != 0) {
            if (titleId == R.string.user_info_title && AppStorage.getInstance().isLoggedIn()) {
                actionBar.setTitle(
                        AppStorage.getInstance().getUserAccount().getUsername());
            } else {
                actionBar.setTitle(titleId);
            }
        }
    }

}
