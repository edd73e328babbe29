/*
 * Builds the host editor screen for a new host, optionally under a parent group given by id, and
 * supplies the new-host title.
 */
package com.server.auditor.ssh.client.ui.host;

import android.os.Bundle;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.editor.BaseHostEditFragment;

public class CreateHostFragment extends BaseHostEditFragment {

    public static CreateHostFragment newInstance(Long parentGroupId) {
        CreateHostFragment fragment = new CreateHostFragment();
        // A null parent leaves the fragment without any arguments.
        if (parentGroupId != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("group_id", parentGroupId);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.new_host_menu_item;
    }

}
