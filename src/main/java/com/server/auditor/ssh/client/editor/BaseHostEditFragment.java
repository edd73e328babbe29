/*
 * Host editor screen that loads a connection passed in the fragment arguments into the shared
 * draft (editModel), keeps that draft in step with the hostname, alias, SSH and telnet editors,
 * and on save builds a new Host from the editor fields and hands it to a host manager to add or
 * update. onCreate fills the draft before any view exists, onViewCreated pushes draft values into
 * the widgets, and onPause pulls alias and hostname back into the draft so a recreated view keeps
 * the user's edits. When the manager asks for group sharing, a retry of the save is stored in
 * pendingActions under request code 778 and runs from onActivityResult only if the sharing screen
 * returns RESULT_OK. The window carries FLAG_SECURE from onCreate until onDestroy.
 */
package com.server.auditor.ssh.client.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.valmenex.terminal.utils.logging.CrashReporter;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.AppStorage;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.keyboard.KeyboardUtils;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.navigation.GroupSharingActivity;
import com.server.auditor.ssh.client.utils.SimpleTextWatcher;
import com.server.auditor.ssh.client.utils.groupmanager.AddHostCallback;
import com.server.auditor.ssh.client.utils.groupmanager.ErrorCallback;
import com.server.auditor.ssh.client.utils.groupmanager.HostManager;
import com.server.auditor.ssh.client.utils.groupmanager.HostManagerAsyncWrapperKt;
import com.server.auditor.ssh.client.widget.UnsyncedDialog;
import com.server.auditor.ssh.client.widget.editors.HostnameEditorLayout;
import com.server.auditor.ssh.client.widget.editors.TagsEditorLayout;

import java.util.List;

import kotlin.Unit;

public abstract class BaseHostEditFragment extends BaseHostEditorFragment {

    private HostnameEditorLayout hostnameLayout;
    private Host host;
    /**
     * True only for the first onViewCreated call; that call focuses the alias field and shows the
     * keyboard, while later view recreations clear focus instead.
     */
    private boolean firstViewCreated = true;
    /**
     * Created in the constructor, so it is bound to the constructing thread's looper; it is used
     * to run stored retries after onActivityResult has returned.
     */
    private Handler handler;

    /**
     * Retries keyed by activity request code; an entry is consumed by the next onActivityResult
     * carrying that code, whatever its result.
     */
    protected SparseArray<Runnable> pendingActions = new SparseArray<>();

    public BaseHostEditFragment() {
        handler = new Handler();
    }

    /**
     * Resolves the group in two lookups: connection host id to host row, then that row's group id
     * to group row. Returns null when the connection has no host id, when the host row is missing,
     * or when the host has no group.
     */
    private GroupDBModel getGroupOfConnection(Connection connection) {
        if (connection.getHostId() != null) {
            HostDBModel hostModel = SAFactory.getInstance().getHostDBAdapter().getItemByLocalId(connection.getHostId());
            if (hostModel != null && hostModel.getGroupId() != null) {
                return SAFactory.getInstance().getGroupDBAdapter().getItemByLocalId(hostModel.getGroupId());
            }
        }
        return null;
    }

    /**
     * Copies the incoming connection into the draft. hostId is set only for Host instances, so any
     * other connection type keeps the default -1 and is later saved through the add path rather
     * than the update path.
     */
    private void fillDraft(Connection connection) {
        if (connection instanceof Host) {
            editModel.hostId = connection.getId();
        }
        editModel.alias = connection.getAlias();
        editModel.hostname = connection.getHost();
        editModel.tags = TagsEditorLayout.loadTags(connection);
        editModel.group = getGroupOfConnection(connection);
        editModel.sshProperties = connection.getSshProperties();
        editModel.telnetProperties = connection.getTelnetProperties();
        editModel.backspaceType = connection.getBackspaceType();
        // The chaining host is looked up by the database id of the connection's SSH properties
        // record.
        editModel.chainingHost = SAFactory.getInstance().getChainHostsDBAdapter()
                .getChainHostAppModelByConfigId(connection.getSafeSshProperties().getDbId());

    }

    /**
     * True only when a host was loaded, it is shared, and the current user has no sharing access;
     * onSaveClicked refuses to save in that case.
     */
    private boolean isSharedByOther() {
        return host != null && host.isShared() && !AppStorage.getInstance().hasSharingAccess();
    }

    @Override
    protected void setupExtraViews(View view) {
        hostnameLayout = (HostnameEditorLayout) view.findViewById(R.id.hostname_editor_layout);
        hostnameLayout.setFragmentManager(getFragmentManager());
        // When a URI typed into the hostname field is parsed, host and alias are copied, and only
        // the port goes into the matching protocol's properties, created first if the draft has
        // none. That editor is then refilled, activated and its section expanded; connection types
        // other than ssh and telnet change nothing beyond host and alias.
        hostnameLayout.setOnUriParsed(connection -> {
            setHostname(connection.getHost());
            setAlias(connection.getAlias());
            switch (connection.getType()) {
                case ssh:
                    if (editModel.sshProperties == null) {
                        editModel.sshProperties = new SshProperties();
                    }
                    editModel.sshProperties.setPort(connection.getSafeSshProperties().getPort());
                    sshEditor.setProperties(editModel.sshProperties);
                    sshEditor.fillFields();
                    sshEditor.setActive(true);
                    expandSsh();
                    break;
                case telnet:
                    if (editModel.telnetProperties == null) {
                        editModel.telnetProperties = new TelnetProperties();
                    }
                    editModel.telnetProperties.setPort(connection.getSafeTelnetProperties().getPort());
                    telnetEditor.setProperties(editModel.telnetProperties);
                    telnetEditor.fillFields();
                    telnetEditor.setActive(true);
                    expandTelnet();
                    break;
            }
        });

        // Opens the chaining picker with the current chain and the edited host's id.
        view.findViewById(R.id.ssh_chaining_hosts_text_view).setOnClickListener(v ->
                hostnameLayout.pickChainingHosts(editModel.chainingHost, editModel.hostId));
        // Keeps the draft and the SSH editor in step whenever the chain or its enabled state
        // changes in the hostname layout.
        hostnameLayout.setOnChainStateChangedListener((chainingHost, isEnabledChaining) -> {
            editModel.chainingHost = chainingHost;
            sshEditor.setChainingHost(chainingHost);
            sshEditor.setChainingEnabled(isEnabledChaining);
        });
    }

    @Override
    public boolean isHostnameEmpty() {
        // Only a zero-length hostname counts as empty; a hostname of spaces does not.
        return hostnameLayout.getHostname().length() <= 0;
    }

    @Override
    public void addHostnameWatcher() {
        if (hostnameLayout != null) {
            hostnameLayout.addTextWatcher(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Rebuilds the options menu on every keystroke so menu items that depend on
                    // the hostname are re-evaluated.
                    getActivity().invalidateOptionsMenu();
                }
            });
        }
    }

    /**
     * Updates the draft and the widget together so the two never disagree after a programmatic
     * change.
     */
    public void setHostname(String hostname) {
        editModel.hostname = hostname;
        hostnameLayout.setHostname(hostname);
    }

    @Override
    protected void onSaveClicked() {
        // Owner check comes first, so a shared host is refused before any validation errors are
        // shown.
        if (isSharedByOther()) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.alert_edit_only_owner)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return;
        }

        if (!validateInput()) {
            return;
        }

        // An inactive protocol editor contributes null properties, so the saved host carries only
        // the protocols switched on in the editor.
        SshProperties sshProperties = sshEditor.isActive() ? sshEditor.getProperties() : null;
        TelnetProperties telnetProperties = telnetEditor.isActive() ? telnetEditor.getProperties() : null;
        String alias = getAlias();
        String hostname = getHostname();
        GroupDBModel parentGroup = getParentGroup();
        boolean backspaceState = isBackspaceSetToDelete();
        // Built fresh with null local properties; its id is assigned in saveHost from the draft.
        Host host = new Host(hostname, alias, sshProperties, telnetProperties, null, parentGroup, backspaceState);
        List<TagDBModel> tags = tagsEditor.getTagsList();

        saveHost(editModel, host, tags);
    }

    protected void showSaveError(String errorMessage) {
        // A null or empty message falls back to the generic text.
        if (!TextUtils.isEmpty(errorMessage)) {
            new AlertDialog.Builder(getContext())
                    .setTitle("Saving error")
                    .setMessage(errorMessage)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            new AlertDialog.Builder(getContext())
                    .setTitle("Saving error")
                    .setMessage("Unknown error. Please contact with the Acme support team.")
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    public String getHostname() {
        return hostnameLayout.getHostname();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The action is removed before the result is checked, so a cancelled or failed sharing
        // flow drops the retry rather than leaving it to fire on a later result with the same
        // code.
        Runnable pendingAction = pendingActions.get(requestCode);
        pendingActions.remove(requestCode);

        if (resultCode != Activity.RESULT_OK || pendingAction == null) {
            return;
        }

        // Posting defers the retry until after this callback returns instead of running it inside
        // the result dispatch.
        handler.post(pendingAction);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A Host argument is edited directly; any other Connection is turned into a new Host whose
        // SSH, telnet and local properties are fresh copies, so edits do not alter the original
        // connection's property objects. The group is left null.
        if (getArguments() != null) {
            Connection connection = getArguments().getParcelable("connection_bundle");
            if (connection != null) {
                fillDraft(connection);
                if (connection instanceof Host) {
                    host = (Host) connection;
                } else {
                    host = new Host(
                            connection.getHost(), connection.getAlias(),
                            connection.getSshProperties() != null ? new SshProperties(connection.getSshProperties()) : null,
                            connection.getTelnetProperties() != null ? new TelnetProperties(connection.getTelnetProperties()) : null,
                            connection.getLocalProperties() != null ? new LocalProperties(connection.getLocalProperties()) : null,
                            null,
                            connection.getOsModelType().name(),
                            connection.getBackspaceType());
                }
            }
        }

        Activity activity = getActivity();
        if (activity != null) {
            // FLAG_SECURE keeps the window out of screenshots and non-secure displays; it is
            // cleared in onDestroy.
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE
            );
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The unsynced item is added only if unsynced data exists when the menu is built.
        if (AppPreferences.getInstance().hasUnsyncedData()) {
            inflater.inflate(R.menu.unsynced_menu, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View res = super.onCreateView(inflater, container, savedInstanceState);
        // Each editor hides its sharing-related options when the user has no sharing access.
        boolean hasSharingAccess = AppStorage.getInstance().hasSharingAccess();
        tagsEditor.setHideShared(!hasSharingAccess);
        sshEditor.setHideShared(!hasSharingAccess);
        telnetEditor.setHideShared(!hasSharingAccess);
        parentGroupEditor.setHideShared(!hasSharingAccess);

        return res;
    }

    @Override
    public void onDestroy() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the unsynced item is handled here; every other item goes to the superclass.
        if (item.getItemId() != R.id.unsynced_data) {
            return super.onOptionsItemSelected(item);
        }

        String title = String.format(getString(R.string.unsynced_title), "host");

        UnsyncedDialog unsyncedDialog = new UnsyncedDialog(getActivity(), title, item);
        unsyncedDialog.show();

        KeyboardUtils.hideKeyboard(getActivity(), aliasEditText);

        // After the dialog is shown, the icon is swapped to the attention variant and dimmed to
        // the alpha held in the resource.
        item.setIcon(R.drawable.ic_unsynced_attention);

        item.getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_50));

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Alias and hostname are written back to the draft so onViewCreated can restore them if
        // the view is recreated.
        editModel.alias = aliasEditText.getText().toString();
        editModel.hostname = hostnameLayout.getHostname();

        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            KeyboardUtils.hideKeyboard(getActivity(), getActivity().getCurrentFocus());
            getActivity().getCurrentFocus().clearFocus();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Draft values go back into the widgets; on first creation these are the values filled in
        // onCreate.
        setAlias(editModel.alias);
        setHostname(editModel.hostname);
        setBackspaceType(editModel.backspaceType);
        sshEditor.setHost(host);
        if (firstViewCreated) {
            aliasEditText.requestFocus();
            KeyboardUtils.showKeyboard(getActivity());
        } else {
            aliasEditText.clearFocus();
        }
        firstViewCreated = false;
    }

    protected boolean validateInput() {
        // Both protocol editors are validated before the results are combined, so each can show
        // its own errors even if the other or the hostname is invalid.
        boolean isSshInputValue = sshEditor.validate();
        boolean isTelnetInputValue = telnetEditor.validate();
        return hostnameLayout.isHostnameValid() && isSshInputValue && isTelnetInputValue;
    }

    private void saveHost(HostDraft draft, Host host, List<TagDBModel> tags) {
        HostManager manager =
                SAFactory.getInstance().createHostManager(SAFactory.getInstance().getSyncManager());
        // On success the editor is closed by popping the back stack.
        AddHostCallback callback = id -> getParentFragmentManager().popBackStack();
        // Every failure is reported; an IllegalStateException shows its own message, any other
        // error is taken to mean the host was deleted during editing.
        ErrorCallback errorCallback = e -> {
            CrashReporter.reportException(e);
            if (e instanceof IllegalStateException) {
                showSaveError(e.getMessage());
            } else {
                showSaveError("It seems that the editing host was deleted while editing.\n" +
                        "Consider to decline changes and create a new host.");
            }
        };
        // A draft hostId of -1 marks a host not yet in the database, so it goes through addHost;
        // any other id is updated in place.
        if (draft.hostId == -1) {
            host.setId(draft.hostId);
            // If adding needs group sharing, a retry of this same save is stored and the sharing
            // screen opens with an empty initial list and the host itself.
            kotlin.jvm.functions.Function1<Long[], Unit> shareCallback = groups -> {
                // retried from onActivityResult once group sharing returns OK
                pendingActions.put(778,
                        () -> saveHost(draft, host, tags)
                );
                GroupSharingActivity.launcher
                        .openMoveChainHostsUpdateShared(this, draft.group, new Long[0], groups, host);
                return null;
            };
            HostManagerAsyncWrapperKt.addHost(
                    manager, host, draft.chainingHost, tags,
                    callback, shareCallback, errorCallback
            );
        } else {
            long editingHostId = draft.hostId;
            // For an update the sharing screen starts with the edited host's id as its initial
            // list.
            Long[] initialGroups = {editingHostId};
            host.setId(editingHostId);
            // Same retry scheme as the add path, but the sharing screen is opened without passing
            // the host object.
            kotlin.jvm.functions.Function1<Long[], Unit> shareCallback = groups -> {
                // retried from onActivityResult once group sharing returns OK
                pendingActions.put(778,
                        () -> saveHost(draft, host, tags)
                );
                GroupSharingActivity.launcher
                        .openMoveChainHostsWithoutHost(this, draft.group, initialGroups, groups);
                return null;
            };
            HostManagerAsyncWrapperKt.updateHost(
                    manager, editingHostId, host, draft.chainingHost,
                    tags, callback, shareCallback, errorCallback
            );
        }
    }
}
