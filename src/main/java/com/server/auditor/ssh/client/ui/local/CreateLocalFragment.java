/*
 * Builds the local shell editor for a new local host, optionally under a parent group given by id,
 * and supplies its title.
 */
package com.server.auditor.ssh.client.ui.local;

import android.os.Bundle;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ui.local.base.LocalConfigFragment;

public class CreateLocalFragment extends LocalConfigFragment {

    public static CreateLocalFragment newInstance(Long groupId) {
        CreateLocalFragment fragment = new CreateLocalFragment();
        // Without a group id the fragment has no arguments, so the base onCreate skips the group
        // lookup.
        if (groupId != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("group_id", groupId);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.create_new_local;
    }
}
