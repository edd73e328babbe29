/*
 * Builds the group editor screen for a new group, optionally placed under a parent group given by
 * id, and supplies its title.
 */
package com.server.auditor.ssh.client.ui.group;

import android.os.Bundle;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.editor.GroupEditorFragment;

public class CreateGroupFragment extends GroupEditorFragment {

    public static CreateGroupFragment newInstance(Long parentGroupId){
        CreateGroupFragment fragment =  new CreateGroupFragment();
        // With a null parent no arguments are set at all, so the editor starts with no group id.
        if (parentGroupId != null){
            Bundle bundle = new Bundle();
            bundle.putLong("group_id", parentGroupId);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.create_new_group;
    }
}
