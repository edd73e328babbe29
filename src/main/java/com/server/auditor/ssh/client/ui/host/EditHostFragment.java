/*
 * Opens the host editor on an existing connection, which the base editor stores as fragment
 * arguments, and supplies the edit-host title. Save and load behaviour come entirely from the base
 * class, since only the title is overridden.
 */
package com.server.auditor.ssh.client.ui.host;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.editor.BaseHostEditFragment;
import com.server.auditor.ssh.client.editor.BaseHostEditorFragment;
import com.server.auditor.ssh.client.models.connections.Connection;

public class EditHostFragment extends BaseHostEditFragment {

    public static Fragment forConnection(Connection connection) {
        EditHostFragment fragment = new EditHostFragment();
        BaseHostEditorFragment.putConnectionArguments(fragment, connection);
        return fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.edit_host_menu_item;
    }
}
