/*
 * Saves a copy of a host from the host editor, which is filled from a connection passed as
 * arguments. On save the form is validated, the SSH identity and proxy ids are cleared, and a new
 * Host built from the editor fields is handed with its tags to the asynchronous addHost call.
 * Success pops the back stack and an error shows a save error. A host in a shared group first
 * queues a retry and then opens the group sharing screen.
 */
package com.server.auditor.ssh.client.ui.host;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.editor.BaseHostEditFragment;
import com.server.auditor.ssh.client.editor.BaseHostEditorFragment;
import com.server.auditor.ssh.client.editor.HostDraft;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.navigation.GroupSharingActivity;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.utils.groupmanager.AddHostCallback;
import com.server.auditor.ssh.client.utils.groupmanager.ErrorCallback;
import com.server.auditor.ssh.client.utils.groupmanager.HostManager;
import com.server.auditor.ssh.client.utils.groupmanager.HostManagerAsyncWrapperKt;

import java.util.List;

public class DuplicateHostFragment extends BaseHostEditFragment {

    public static Fragment forConnection(Connection connection) {
        DuplicateHostFragment fragment = new DuplicateHostFragment();
        BaseHostEditorFragment.putConnectionArguments(fragment, connection);
        return fragment;
    }

    /**
     * Runs the async add and wires its three outcomes; the queued retry calls it again with the
     * same captured draft, host and tags.
     */
    private void duplicateHost(HostDraft draft, Host host, List<TagDBModel> tags) {
        SyncServiceHelper syncHelper = SAFactory.getInstance().getSyncManager();
        HostManager hostManager = SAFactory.getInstance().createHostManager(syncHelper);

        AddHostCallback onDuplicated = hostId -> getParentFragmentManager().popBackStack();

        ErrorCallback onError = error -> {
            // A null error still gets a fixed message, so a failed save is always reported.
            if (error != null) {
                showSaveError(error.getMessage());
            } else {
                showSaveError("Something went wrong with duplicating host.");
            }
        };

        HostManagerAsyncWrapperKt.addHost(
                hostManager,
                host,
                editModel.chainingHost,
                tags,
                onDuplicated,
                sharedGroupHosts -> {
                    // The retry is stored under key 778 before the sharing screen opens, and it
                    // repeats this call unchanged.
                    pendingActions.put(778, (Runnable) () -> duplicateHost(draft, host, tags));
                    GroupSharingActivity.launcher.openMoveChainHostsUpdateShared(
                            this,
                            draft.group,
                            new Long[0],
                            sharedGroupHosts,
                            host);
                    // The lambda has to return a value, so it returns null.
                    return null;
                },
                onError
        );
    }

    @Override
    public void onSaveClicked() {
        if (!validateInput()) {
            return;
        }

        // prepare SSH properties for the duplicate
        SshProperties sshProperties = sshEditor.getProperties();
        if (sshProperties != null && sshProperties.getIdentity() != null) {
            // The copy must not carry the ids of the source host's identity and proxy records, so
            // each id is cleared before the host is built.
            sshProperties.getIdentity().setId(null);
        }

        if (sshProperties != null && sshProperties.getProxy() != null) {
            sshProperties.getProxy().setId(null);
            if (sshProperties.getProxy().getIdentity() != null) {
                sshProperties.getProxy().getIdentity().setId(null);
            }
        }

        TelnetProperties telnetProperties = telnetEditor.getProperties();

        // The fifth argument is the slot that local hosts fill with local properties; for an SSH
        // or Telnet copy it stays null.
        Host host = new Host(getHostname(), getAlias(), sshProperties, telnetProperties,
                null, getParentGroup(), isBackspaceSetToDelete());
        List<TagDBModel> tags = tagsEditor.getTagsList();

        duplicateHost(editModel, host, tags);
    }

    @Override
    public int getTitleRes() {
        return R.string.duplicate;
    }
}
