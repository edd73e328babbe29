/*
 * Edits a local shell host taken from a connection and saves it as a host. forConnection stores
 * the connection in the arguments and onCreate reads it back into the draft. Saving applies the
 * chosen shell path, builds the host and closes the editor.
 */
package com.server.auditor.ssh.client.ui.local;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.ui.local.base.LocalConfigFragment;
import com.server.auditor.ssh.client.utils.groupmanager.HostManager;

public class ChangeAndConnectFragment extends LocalConfigFragment {
    public static Fragment forConnection(Connection connection){
        ChangeAndConnectFragment instance = new ChangeAndConnectFragment();
        LocalConfigFragment.attachConnection(instance, connection);
        return  instance;
    }

    @Override
    public boolean isCustomPathAllowed() {
        return super.isCustomPathAllowed();
    }

    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        // This runs after the base onCreate, so the connection's group replaces any group looked
        // up from the group_id key.
        loadFromConnection((Connection) getArguments().getParcelable(
                "connection_bundle"));
    }

    @Override
    public void onSubmitDone() {

    }

    @Override
    public void onSaveClicked() {
        // Unlike the base save, this skips form validation, sets no OS model type and always calls
        // saveHost with the draft's chaining host, never taking the update path.
        applyLocalPath();
        Host host = new Host(getString(R.string.local_alias_hint),
                TextUtils.isEmpty(getAlias()) ? getString(R.string.local_alias_hint) : getAlias(),
                null, null, hostModel.localProperties, getGroup(),
                hostModel.backspaceType);
        HostManager hostManager = SAFactory.getInstance().createHostManager(SAFactory.getInstance().getSyncManager());
        hostManager.saveHost(host, hostModel.chainingHost, tagsEditor.getTagsList());

        getFragmentManager().popBackStack();

    }

    @Override
    public int getTitleRes(){
        return R.string.change_and_connect_fragment;
    }
}
