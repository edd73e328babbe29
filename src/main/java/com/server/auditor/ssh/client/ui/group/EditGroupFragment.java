/*
 * Builds the group editor screen for an existing group, passing its id under the
 * edit_group_model_id key and supplying the edit title.
 */
package com.server.auditor.ssh.client.ui.group;

import android.os.Bundle;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.editor.GroupEditorFragment;

public class EditGroupFragment extends GroupEditorFragment {

    public static EditGroupFragment newInstance(Long groupId) {
        EditGroupFragment fragment = new EditGroupFragment();
        // The id is always stored, so every instance created here has arguments.
        Bundle bundle = new Bundle();
        bundle.putLong("edit_group_model_id", groupId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.edit_group_fragment;
    }
}
