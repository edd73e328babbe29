/*
 * Edits or creates a group using the host editor layout, with the alias field as the group name
 * and hostname, tags, backspace type and host chaining hidden. onCreate loads the group named by
 * edit_group_model_id into the draft, together with its parent and its stored SSH and Telnet
 * configs, and the views are then filled from that draft. save checks ownership and required
 * fields and builds a GroupDBModel from the expanded sections. It then runs cycle fixing, a repeat
 * warning and an asynchronous save, which may detour through a sharing screen and retry. The
 * window is marked secure from onCreate to onDestroy.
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
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.valmenex.terminal.utils.logging.CrashReporter;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.editors.sections.GroupSshConfigEditorView;
import com.server.auditor.ssh.client.fragments.editors.sections.SshConfigEditorView;
import com.server.auditor.ssh.client.keyboard.KeyboardUtils;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.navigation.CreateTeamPromotionActivity;
import com.server.auditor.ssh.client.navigation.GroupSharingActivity;
import com.server.auditor.ssh.client.utils.SimpleTextWatcher;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.dialogs.RepeatWarningDialog;
import com.server.auditor.ssh.client.utils.groupmanager.GroupSyncController;
import com.server.auditor.ssh.client.utils.groupmanager.SaveOperations;
import com.server.auditor.ssh.client.widget.UnsyncedDialog;
import com.server.auditor.ssh.client.widget.editors.ParentGroupEditorLayout;
import com.server.auditor.ssh.client.widget.validation.FieldValidator;
import com.server.auditor.ssh.client.widget.validation.ValidationRule;

public abstract class GroupEditorFragment extends BaseHostEditorFragment {

    /**
     * Told the parent group id whose content changed.
     */
    public interface GroupCallback {
        void onGroupChanged(Long groupId);
    }

    /**
     * The name gets focus and the keyboard only on the first view creation; later recreations
     * clear focus instead.
     */
    private boolean shouldFocusName = true;
    private FieldValidator validator;
    /**
     * Group being edited, or null when creating; it drives the ownership check, the sharing
     * controls and the current id given to the parent picker.
     */
    private GroupDBModel editedGroup;
    protected GroupDBAdapter groupAdapter;
    /**
     * Actions waiting on an activity result, keyed by request code; onActivityResult takes each
     * out and runs it only on RESULT_OK.
     */
    private SparseArray<Runnable> pendingActions = new SparseArray<>();
    /**
     * Bound to the looper of the thread that creates the fragment; it runs a pending action after
     * onActivityResult returns rather than inside it.
     */
    private Handler handler = new Handler();

    @Override
    protected SshConfigEditorView createSshEditor(View root) {
        return new GroupSshConfigEditorView(getActivity(), getFragmentManager(), editModel.group, root);
    }

    @Override
    protected void setupExtraViews(View root) {
        ((TextView)root.findViewById(R.id.group_hint_text_view)).setHint(R.string.hint_parent_group_edittext);

        // Focus moves from the name straight to the SSH port because the hostname row is hidden
        // below.
        aliasEditText.setHint(R.string.hint_name);
        aliasEditText.setNextFocusForwardId(R.id.ssh_port_edit_text);
        // Starts empty; the real name is set from the draft in onViewCreated.
        aliasEditText.setText("");

        root.findViewById(R.id.hostname_editor_layout).setVisibility(View.GONE);
        tagsEditor.setVisibility(View.GONE);
        // Changing the parent re-evaluates sharing, which is offered only for top-level groups of
        // an owner.
        parentGroupEditor.setOnGroupAppliedListener(new ParentGroupEditorLayout.OnGroupAppliedListener() {
            @Override
            public void onGroupApplied(GroupDBModel groupDBModel) {
                updateSharingControls();
            }
        });
        createValidator();
    }

    @Override
    public boolean isDataEmpty() {
        // Only the name counts; this drives the dimmed save icon.
        return TextUtils.isEmpty(aliasEditText.getText());
    }

    @Override
    public void watchInput() {
        aliasEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit rebuilds the options menu so the save icon alpha follows isDataEmpty.
                getActivity().invalidateOptionsMenu();
            }
        });
    }

    private void createValidator() {
        validator = new FieldValidator(aliasEditText);
    }

    /**
     * True only for an existing shared group when the current user is not the owner; a new group
     * is never blocked.
     */
    private boolean isSharedByOther() {
        if (editedGroup != null) {
            return editedGroup.isShared() && !AppPreferences.getInstance().isCurrentUserOwner();
        }
        return false;
    }

    private boolean validateFields() {
        // Both section checks run first and unconditionally, so each section can show its own
        // errors even when the name check fails; putting them inside the && chain would skip them.
        boolean isSshTitleFilled = sshEditor.validate();
        boolean isTelnetHostnameFilled = telnetEditor.validate();
        return validator.validate(R.string.required_field,
                new ValidationRule<String>() {
                    @Override
                    public boolean isValid(String value) {
                        return !TextUtils.isEmpty(value);
                    }
                }
        ) && isSshTitleFilled
                && isTelnetHostnameFilled;
    }

    @Override
    public void save() {
        // A non-owner editing a shared group gets an alert, and nothing is saved.
        if (isSharedByOther()) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.alert_edit_only_owner)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return;
        }

        if (!validateFields()) {
            return;
        }

        GroupSyncController syncController =
                new GroupSyncController(getActivity(), null, SAFactory.getInstance().getSyncManager());

        SshProperties sshProperties;
        // A collapsed section means no config: its properties are dropped as null even if it holds
        // values.
        if (sshEditor.isExpanded()) {
            sshProperties = sshEditor.getProperties();
        } else {
            sshProperties = null;
        }

        TelnetProperties telnetProperties;
        if (telnetEditor.isExpanded()) {
            telnetProperties = telnetEditor.getProperties();
        } else {
            telnetProperties = null;
        }

        GroupDBModel groupDBModel = new GroupDBModel(
                getAlias(),
                sshProperties,
                telnetProperties,
                getParentGroup());
        groupDBModel.setShared(editModel.shared);

        // An existing group is given its database id; a new one (-1) is counted in analytics
        // instead.
        if (editModel.hostId != -1) {
            groupDBModel.setIdInDatabase(editModel.hostId);
        } else {
            AnalyticsTracker.getInstance().trackGroupCreated();
        }
        saveWithSyncCheck(syncController, groupDBModel);
    }

    /**
     * First step of the save chain: findAndFixCycles runs against the group adapter, then calls
     * back to continue with the repeat check.
     */
    private void saveWithSyncCheck(final GroupSyncController syncController, final GroupDBModel groupDBModel) {
        SaveOperations.findAndFixCycles(SAFactory.getInstance().getGroupDBAdapter(), groupDBModel, () -> {
            saveWithConfirmation(syncController, groupDBModel);
            return null;
        });
    }

    private void saveWithConfirmation(final GroupSyncController syncController, final GroupDBModel groupDBModel) {
        // If checkRepeating reports a repeat, the save waits for the warning dialog's button;
        // otherwise it goes on at once.
        SaveOperations.checkRepeating(groupDBModel, repeatWarning -> {
            if (repeatWarning) {
                RepeatWarningDialog.show(getActivity(), (dialog, which) ->
                        saveGroupWithSharing(syncController, groupDBModel));
            } else {
                saveGroupWithSharing(syncController, groupDBModel);
            }
            return null;
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super first handles the password unlock codes 100 and 110; codes registered in
        // pendingActions are handled here.
        super.onActivityResult(requestCode, resultCode, data);
        Runnable pendingAction = pendingActions.get(requestCode);
        // Removed whatever the result, so a cancelled screen leaves no stale retry behind.
        pendingActions.remove(requestCode);
        if (resultCode == Activity.RESULT_OK && pendingAction != null) {
            handler.post(pendingAction);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        groupAdapter = SAFactory.getInstance().getGroupDBAdapter();
        Bundle args = getArguments();
        // -1 is used only when there are no arguments; a bundle without the key yields 0 from
        // getLong. loadGroup accepts null and then leaves the draft as a new group.
        Long editGroupId = -1L;
        if (args != null) {
            editGroupId = args.getLong("edit_group_model_id");
        }
        // Runs after super.onCreate, so for an existing group it overwrites the parent the base
        // resolved from group_id.
        loadGroup(groupAdapter.getItemByLocalId(editGroupId));
        Activity activity = getActivity();
        if (activity != null) {
            // FLAG_SECURE blocks screenshots of this window and its display on non-secure screens
            // while the editor lives; it is cleared in onDestroy.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        AppPreferences storage = AppPreferences.getInstance();
        // An extra unsynced item is added only while there is unsynced data.
        if (storage.hasUnsyncedData()){
            inflater.inflate(R.menu.unsynced_menu, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        boolean isCurrentUserOwner = AppPreferences.getInstance().isCurrentUserOwner();

        // super has created the editors by now, so they can be told to hide shared items for
        // non-owners.
        sshEditor.setHideShared(!isCurrentUserOwner);
        telnetEditor.setHideShared(!isCurrentUserOwner);
        parentGroupEditor.setHideShared(!isCurrentUserOwner);

        // Sharing controls are set up here only when editing an existing group; otherwise only the
        // parent-applied listener updates them.
        if (editedGroup != null){
            updateSharingControls();
            // Checking the box also fires the base listener, which copies the stored shared flag
            // into the draft.
            sharingCheckBox.setChecked(editedGroup.isShared());
            // A user with no team who ticks a top-level group's share box creates a team first; the
            // wizard then shares the group, so the editor closes.
            if (editModel.group == null && AppPreferences.getInstance().getBoolean("authorized_feature_show_create_team_promo", false)) {
                sharingLayout.setVisibility(View.VISIBLE);
                sharingCheckBox.setEnabled(true);
                // Replaces the base listener, so this box no longer writes editModel.shared; any
                // change closes the editor and opens the promotion with the group's id.
                sharingCheckBox.setOnCheckedChangeListener((box, checked) -> {
                    getParentFragmentManager().popBackStack();
                    CreateTeamPromotionActivity.launcher.openCreateTeamPromotion(requireActivity(), editedGroup.getIdInDatabase());
                });
            }
        }

        return view;
    }

    @Override
    public void onDestroy() {
        Activity activity = getActivity();
        if (activity != null) {
            // Paired with the flag set in onCreate.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.unsynced_data){
            String unsyncedDialogTitle = String.format(getString(R.string.unsynced_title), "group");
            new UnsyncedDialog(getActivity(), unsyncedDialogTitle, item).show();

            // After the dialog is shown, the item switches to the attention icon at half alpha.
            item.setIcon(R.drawable.ic_unsynced_attention);
            item.getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_50));

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the typed name in the draft, which onViewCreated refills the field from.
        editModel.alias = getAlias();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Refills the name from the draft, which onCreate or onPause set, so the text survives
        // view recreation.
        setAlias(editModel.alias);
        parentGroupEditor.setParentGroup(editModel.group);
        // Tells the parent picker the id of the group being edited, or -1 for a new one.
        parentGroupEditor.setCurrentGroupId(editedGroup != null ? editedGroup.getIdInDatabase() : -1);

        // Rows that do not apply to groups are hidden.
        backspaceTypeEditor.setVisibility(View.GONE);
        sshEditor.setHostChainingVisibility(View.GONE);
        if (shouldFocusName) {
            aliasEditText.requestFocus();
            aliasEditText.post(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showKeyboard(getActivity());
                }
            });
        } else {
            aliasEditText.clearFocus();
        }
        shouldFocusName = false;
    }

    /**
     * Looks up the stored parent by id; returns null when there is no group or it has no parent.
     */
    private GroupDBModel findParentGroup(GroupDBModel editableGroup) {
        if (editableGroup != null) {
            if (editableGroup.getParentGroupId() != null) {
                return SAFactory
                        .getInstance()
                        .getGroupDBAdapter()
                        .getItemByLocalId(editableGroup.getParentGroupId());
            }
        }
        return null;
    }

    /**
     * Copies a stored group into the draft: id, title, parent, and the converted SSH and Telnet
     * configs when their ids are set. The parent group editor exists only after onCreateView,
     * hence the null check; onViewCreated sets the id again anyway. A null group leaves the draft
     * untouched.
     */
    protected void loadGroup(GroupDBModel groupDBModel) {
        this.editedGroup = groupDBModel;
        if (parentGroupEditor != null) {
            parentGroupEditor.setCurrentGroupId(editedGroup != null ? editedGroup.getIdInDatabase() : -1);
        }

        if (editedGroup != null) {
            editModel.hostId = editedGroup.getIdInDatabase();
            editModel.alias = editedGroup.getTitle();
            editModel.group = findParentGroup(groupDBModel);
            // A section with a stored config gets properties, which makes onViewCreated open it on
            // the first load.
            if (editedGroup.getSshConfigId() != null) {
                editModel.sshProperties = SAFactory
                        .getInstance()
                        .getSshConfigDBAdapter()
                        .getItemByLocalId(editedGroup.getSshConfigId())
                        .convertToSshConfig();
            }
            if (editedGroup.getTelnetConfigId() != null) {
                editModel.telnetProperties = SAFactory
                        .getInstance()
                        .getTelnetConfigDBAdapter()
                        .getItemByLocalId(editedGroup.getTelnetConfigId())
                        .convertToTelnetConfig();
            }
        }
    }

    private void updateSharingControls() {
        // Sharing is offered only to an owner editing a top-level group. In every other case the
        // draft's shared flag is forced off, so a group moved under a parent is saved unshared.
        boolean isLocal = AppPreferences.getInstance().isCurrentUserOwner();

        if (isLocal && this.editModel.group == null) {
            sharingLayout.setVisibility(View.VISIBLE);
            sharingCheckBox.setEnabled(true);
            sharingCheckBox.setChecked(this.editModel.shared);
        } else {
            //disable sharing
            this.editModel.shared = false;
            sharingLayout.setVisibility(View.GONE);
            sharingCheckBox.setEnabled(false);
        }
    }

    private void saveGroupWithSharing(GroupSyncController syncController, GroupDBModel groupDBModel) {
        // Three callbacks. Success closes the editor only if it is still visible. A sharing
        // request stores a retry under request code 779 and opens the sharing screen for a result.
        // An error is reported and shown in a dialog.
        SaveOperations.saveGroupAsync(syncController, groupDBModel, () -> {
            if (isVisible()) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.getSupportFragmentManager().popBackStack();
                }
            }
            return null;
        }, sharing -> {
            // retried once the sharing screen returns successfully
            pendingActions.put(779, () -> saveGroupWithSharing(syncController, groupDBModel));
            GroupSharingActivity.launcher.openMoveChainToGroupScreen(this, groupDBModel, sharing);
            return null;
        }, error -> {
            CrashReporter.reportException(error);
            showSavingError(error.getMessage());
            return null;
        });
    }

    private void showSavingError(String message) {
        // Falls back to a generic message when the error carries none.
        if (!TextUtils.isEmpty(message)) {
            new AlertDialog
                    .Builder(getContext())
                    .setTitle("Saving error")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            new AlertDialog
                    .Builder(getContext())
                    .setTitle("Saving error")
                    .setMessage("Unknown error. Please contact with the Shellbridge support team.")
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }
}
