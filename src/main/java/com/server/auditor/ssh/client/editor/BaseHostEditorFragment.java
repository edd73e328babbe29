/*
 * Provides the shared editing screen for a host-like entry. It inflates one layout with an alias
 * field, parent group, tags, backspace type and collapsible SSH and Telnet sections, and all of
 * them write into a single HostDraft held in editModel. onCreate resolves the parent group from
 * the arguments. onCreateView builds the sections, wires the editors and lets subclasses add views
 * through setupExtraViews, and onViewCreated fills the SSH and Telnet editors from the draft,
 * creating empty properties when none exist. Each section's expansion is tracked in a flag that
 * onResume replays, and the password reveal buttons may go through a PIN or pattern confirmation
 * whose result arrives in onActivityResult.
 */
package com.server.auditor.ssh.client.editor;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.app.changepassword.ScreenLockChecker;
import com.server.auditor.ssh.client.contracts.HostEditorContract;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.editors.sections.SshConfigEditorView;
import com.server.auditor.ssh.client.fragments.editors.sections.TelnetConfigEditorView;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.pincode.PinScreenActivity;
import com.server.auditor.ssh.client.pincode.pattern.LockPatternActivity;
import com.server.auditor.ssh.client.widget.editors.BackspaceTypeEditorLayout;
import com.server.auditor.ssh.client.widget.editors.ParentGroupEditorLayout;
import com.server.auditor.ssh.client.widget.editors.TagsEditorLayout;

public abstract class BaseHostEditorFragment extends BaseConfigFragment implements HostEditorContract {
    /**
     * The same draft object is handed to the tags, backspace type and parent group editors in
     * bindEditorViews and onCreateView, so it should stay the same instance once the views exist.
     */
    protected HostDraft editModel = new HostDraft();

    protected SshConfigEditorView sshEditor;
    protected TelnetConfigEditorView telnetEditor;

    /**
     * Remembered expansion state, replayed by onResume so a section reopens when the fragment
     * comes back; expandSsh and expandTelnet set it before the check box is actually checked.
     */
    private boolean telnetExpanded;
    private boolean sshExpanded;

    /**
     * True until the first onViewCreated finishes; only then do existing SSH or Telnet properties
     * force their section open, so later view recreations keep whatever the user collapsed.
     */
    private boolean firstLoad = true;

    protected MaterialEditText aliasEditText;
    private CheckBox telnetCheckBox;
    private CheckBox sshCheckBox;
    protected LinearLayout sharingLayout;
    protected CheckBox sharingCheckBox;

    private MaterialEditText sshPasswordEditText;
    private ToggleButton sshLockButton;
    private MaterialEditText telnetPasswordEditText;
    private ToggleButton telnetLockButton;

    private LinearLayout expandableSshLayout;
    private LinearLayout expandableTelnetLayout;

    protected ParentGroupEditorLayout parentGroupEditor;
    protected TagsEditorLayout tagsEditor;
    protected BackspaceTypeEditorLayout backspaceTypeEditor;

    /**
     * Stores the connection as the argument parcel under connection_bundle and returns the same
     * fragment for chaining. A startup snippet whose id is -1 is first removed from the
     * connection's SSH properties, which changes the passed connection itself.
     */
    protected static Fragment putConnectionArguments(Fragment fragment, Connection connection) {
        SnippetItem startupSnippet = connection.getSafeSshProperties().getStartupSnippet();
        if (startupSnippet != null && startupSnippet.getId() == -1L) {
            connection.getSafeSshProperties().setStartupSnippet(null);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("connection_bundle", connection);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Binds the alias, parent group, tags and backspace type widgets and hands each one the shared
     * draft. The backspace type is copied from the draft here, so the draft must already hold it;
     * the alias text is set later through setAlias.
     */
    protected void bindEditorViews(View root) {
        aliasEditText = root.findViewById(R.id.alias_edit_text);
        parentGroupEditor = root.findViewById(R.id.parent_group_item_layout);
        tagsEditor = root.findViewById(R.id.tag_editor_layout);
        tagsEditor.setup(getFragmentManager());
        tagsEditor.setHostEditModel(editModel);
        backspaceTypeEditor = root.findViewById(R.id.backspace_type_editor_layout);
        backspaceTypeEditor.setHostEditModel(editModel);
        backspaceTypeEditor.setBackspaceType(editModel.backspaceType);
    }

    /**
     * Wires the sharing box and the SSH and Telnet section headers. A header tap only toggles its
     * check box, and the check box listener does the show/hide, title and colour change and tells
     * the section editor. This gives expansion one code path, whether it comes from a tap or from
     * expandSsh/expandTelnet.
     */
    private void setupSectionViews(View root) {
        sharingCheckBox = root.findViewById(R.id.show_hide_sharing);
        sshCheckBox = root.findViewById(R.id.show_hide_ssh);
        telnetCheckBox = root.findViewById(R.id.show_hide_telnet);
        TextView sshTitle = root.findViewById(R.id.ssh_mosh_title);
        TextView telnetTitle = root.findViewById(R.id.telnet_title);

        sharingLayout = root.findViewById(R.id.sharing_layout);

        ViewGroup clickable = root.findViewById(R.id.ssh_layout);
        ViewGroup clickableTelnet = root.findViewById(R.id.telnet_layout);
        ViewGroup clickableSshHead = root.findViewById(R.id.ssh_fields_layout);

        // Animates size changes of these containers linearly over 200 ms when a section opens or
        // closes; each layout must already have a LayoutTransition, since ViewGroup returns null
        // otherwise.
        clickable.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        clickable.getLayoutTransition().setDuration(200);
        clickable.getLayoutTransition().setInterpolator(LayoutTransition.CHANGING, new LinearInterpolator());

        clickableTelnet.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        clickableTelnet.getLayoutTransition().setDuration(200);
        clickableTelnet.getLayoutTransition().setInterpolator(LayoutTransition.CHANGING, new LinearInterpolator());

        clickableSshHead.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        clickableSshHead.getLayoutTransition().setDuration(200);
        clickableSshHead.getLayoutTransition().setInterpolator(LayoutTransition.CHANGING, new LinearInterpolator());

        expandableSshLayout = root.findViewById(R.id.expandable_ssh);
        expandableTelnetLayout = root.findViewById(R.id.expandable_telnet);

        // One listener for both section boxes, dispatched on the button id. Collapsing SSH
        // relabels its title with ssh_mosh and the title colour, and expanding uses ssh and the
        // description colour; Telnet only changes colour. The setExpanded call matters beyond
        // looks, because GroupEditorFragment.save drops the properties of any section whose editor
        // is not expanded.
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (compoundButton, isChecked) -> {
            switch (compoundButton.getId()) {
                case R.id.show_hide_ssh:
                    sshExpanded = isChecked;
                    if (!isChecked) {
                        sshTitle.setText(getString(R.string.ssh_mosh));
                        // The colour is resolved from the current theme attribute, with 0 used if
                        // the attribute is missing.
                        sshTitle.setTextColor(sshTitle.getContext().obtainStyledAttributes(
                                new int[]{R.attr.clickableLayoutTitleColor})
                                .getInt(0, 0));
                        expandableSshLayout.setVisibility(LinearLayout.GONE);
                    } else {
                        sshTitle.setText(getString(R.string.ssh));
                        sshTitle.setTextColor(sshTitle.getContext().obtainStyledAttributes(
                                new int[]{R.attr.clickableLayoutDescriptionColor})
                                .getInt(0, 0));
                        expandableSshLayout.setVisibility(LinearLayout.VISIBLE);
                    }
                    sshEditor.setExpanded(sshExpanded);
                    break;
                case R.id.show_hide_telnet:
                    telnetExpanded = isChecked;
                    if (!isChecked) {
                        expandableTelnetLayout.setVisibility(LinearLayout.GONE);
                        telnetTitle.setTextColor(telnetTitle.getContext().obtainStyledAttributes(
                                new int[]{R.attr.clickableLayoutTitleColor})
                                .getInt(0, 0));
                    } else {
                        expandableTelnetLayout.setVisibility(LinearLayout.VISIBLE);
                        telnetTitle.setTextColor(telnetTitle.getContext().obtainStyledAttributes(
                                new int[]{R.attr.clickableLayoutDescriptionColor})
                                .getInt(0, 0));
                    }
                    telnetEditor.setExpanded(telnetExpanded);
                    break;
            }
        };
        sshCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
        telnetCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
        // Tapping anywhere on a section head toggles its check box, which then fires the listener
        // above.
        View.OnClickListener onHeadClickListener = view1 -> {
            switch (view1.getId()) {
                case R.id.ssh_head_layout:
                    sshCheckBox.toggle();
                    break;
                case R.id.telnet_head_layout:
                    telnetCheckBox.toggle();
                    break;
                default:
                    break;
            }
        };
        root.findViewById(R.id.ssh_head_layout).setOnClickListener(onHeadClickListener);
        root.findViewById(R.id.telnet_head_layout).setOnClickListener(onHeadClickListener);

        // Writes straight into the draft; subclasses may replace this listener, as
        // GroupEditorFragment does in the team promotion case.
        sharingCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (editModel.shared != isChecked) {
                editModel.shared = isChecked;
            }
        });
    }

    /**
     * Overridable so subclasses can supply another SSH section type; both editors receive the
     * parent group held in the draft at view creation, which onCreate has already resolved.
     */
    protected SshConfigEditorView createSshEditor(View root) {
        return new SshConfigEditorView(getActivity(), getFragmentManager(), editModel.group, root);
    }

    private TelnetConfigEditorView createTelnetEditor(View root) {
        return new TelnetConfigEditorView(getActivity(), getFragmentManager(), editModel.group, root);
    }

    /**
     * Sets the flag at once but checks the box on a later pass of the UI loop; the check fires the
     * listener that actually shows the section. If the box is already checked, no change event
     * fires and nothing else happens.
     */
    protected void expandSsh() {
        sshExpanded = true;
        sshCheckBox.post(() -> {
            sshCheckBox.setChecked(true);
        });
    }

    protected void expandTelnet() {
        telnetExpanded = true;
        telnetCheckBox.post(() -> telnetCheckBox.setChecked(true));
    }

    /**
     * Reads the live field, not editModel.alias; the draft only follows when code copies it, as
     * GroupEditorFragment.onPause does.
     */
    public String getAlias() {
        return aliasEditText.getText().toString();
    }

    /**
     * A null backspace type counts as not delete; only an explicit TRUE returns true, and the null
     * check avoids unboxing null.
     */
    public boolean isBackspaceSetToDelete() {
        Boolean backspaceType = editModel.backspaceType;
        return backspaceType != null && backspaceType;
    }

    public GroupDBModel getParentGroup() {
        return editModel.group;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                sshLockButton.setChecked(true);
                if (AppPreferences.getInstance().getThemeId() == 0) {
                    sshLockButton.setBackgroundResource(R.drawable.btn_pass_unlock_blue);
                } else {
                    sshLockButton.setBackgroundResource(R.drawable.btn_pass_unlock_green);
                }
                sshPasswordEditText.setTransformationMethod(null);
            }
        } else if (requestCode == 110) {
            if (resultCode == Activity.RESULT_OK) {
                telnetLockButton.setChecked(true);
                if (AppPreferences.getInstance().getThemeId() == 0) {
                    telnetLockButton.setBackgroundResource(R.drawable.btn_pass_unlock_blue);
                } else {
                    telnetLockButton.setBackgroundResource(R.drawable.btn_pass_unlock_green);
                }
                telnetPasswordEditText.setTransformationMethod(null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the draft keeps its default group. getLong yields 0 when group_id is
        // missing, and that 0 is still looked up.
        Bundle arguments = getArguments();
        if (arguments != null) {
            Long groupId = arguments.getLong("group_id");
            editModel.group = SAFactory
                    .getInstance()
                    .getGroupDBAdapter()
                    .getItemByLocalId(groupId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Order matters. Section views are bound before setupExtraViews so subclasses can use
        // them, and before the editors are created. The password widgets are looked up inside the
        // expandable layouts, and the parent group editor is set up last because it needs both
        // section editors.
        View view = inflater.inflate(R.layout.config_editor_base_fragment, container, false);
        setupSectionViews(view);
        bindEditorViews(view);
        setupExtraViews(view);
        sshEditor = createSshEditor(view);
        telnetEditor = createTelnetEditor(view);
        // Both sections reuse the same ids, so each search is scoped to its own expandable layout
        // to get the right password field and lock button.
        sshPasswordEditText = (MaterialEditText) ((TextInputLayout) expandableSshLayout.findViewById(R.id.text_input_layout_pass)).getEditText();
        sshLockButton = expandableSshLayout.findViewById(R.id.pass_lock_button);
        setupLockButton(sshLockButton, sshPasswordEditText, 100);
        telnetPasswordEditText = (MaterialEditText) ((TextInputLayout) expandableTelnetLayout.findViewById(R.id.text_input_layout_pass)).getEditText();
        telnetLockButton = expandableTelnetLayout.findViewById(R.id.pass_lock_button);
        setupLockButton(telnetLockButton, telnetPasswordEditText, 110);
        parentGroupEditor.setup(getFragmentManager(), sshEditor, telnetEditor);
        parentGroupEditor.setHostEditModel(editModel);
        return wrapContent(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (sshExpanded) {
            expandSsh();
        }
        if (telnetExpanded) {
            expandTelnet();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tagsEditor.setTags(editModel.tags);

        // hostId -1 means nothing is stored yet (GroupEditorFragment.save treats it as a create),
        // so a new entry opens its SSH section at once.
        if (editModel.hostId == -1L)
            expandSsh();

        // Missing properties are replaced with empty ones so the editors always have an object to
        // fill. On the first load only, existing ones mark the section to be opened in onResume.
        if (this.editModel.sshProperties == null) {
            this.editModel.sshProperties = new SshProperties();
        } else if (firstLoad) {
            sshExpanded = true;
        }

        if (this.editModel.telnetProperties == null) {
            this.editModel.telnetProperties = new TelnetProperties();
        } else if (firstLoad) {
            telnetExpanded = true;
        }

        if (this.editModel.chainingHost == null) {
            this.editModel.chainingHost = new ChainingHost();
        }
        // For each editor, setProperties comes before fillFields so the fields are filled from the
        // draft's objects.
        sshEditor.setProperties(this.editModel.sshProperties);

        sshEditor.fillFields();

        telnetEditor.setProperties(this.editModel.telnetProperties);

        telnetEditor.fillFields();

        sshEditor.setChainingHost(this.editModel.chainingHost);

        // Only a non-null group is pushed here; GroupEditorFragment calls setParentGroup again
        // afterwards with whatever the draft holds.
        GroupDBModel parentGroup = this.editModel.group;
        if (parentGroup != null) {
            parentGroupEditor.setParentGroup(parentGroup);
        }

        firstLoad = false;
    }

    /**
     * Updates both the draft and the field so they agree; setText also fires any text watchers
     * already on the field.
     */
    public void setAlias(String name) {
        editModel.alias = name;
        aliasEditText.setText(name);
    }

    /**
     * The toggle reveals or masks the password. When it is checked and
     * ScreenLockChecker.isScreenLockDisabled returns true, a PIN confirmation starts with
     * requestCode. The pattern screen is used instead when use_lock_pattern is set and
     * isPatternLockDisabled returns true, and onActivityResult completes the reveal. Otherwise the
     * reveal is immediate, and unchecking always masks again.
     */
    private void setupLockButton(final ToggleButton button, MaterialEditText passwordEditText, int requestCode) {
        button.setOnClickListener(view -> {
            if (button.isChecked()) {
                if (ScreenLockChecker.isScreenLockDisabled(getActivity())) {
                    Intent confirmIntent = new Intent(getActivity(), PinScreenActivity.class);
                    confirmIntent.setAction("pin_screen_action_confirm");
                    // The pattern screen asks instead only when the pattern lock is in use.
                    if (TermiusStorage.getInstance().getPreferences().getBoolean("use_lock_pattern", false)
                            && ScreenLockChecker.isPatternLockDisabled(getActivity())) {
                        confirmIntent = new Intent(getActivity(), LockPatternActivity.class);
                        confirmIntent.putExtra("theme_id", AppPreferences.getInstance().getThemeId());
                        confirmIntent.setAction(LockPatternActivity.ACTION_COMPARE_PATTERN);
                    }
                    ((ToggleButton) view).setChecked(false);
                    startActivityForResult(confirmIntent, requestCode);
                } else {
                    if (AppPreferences.getInstance().getThemeId() == 0) {
                        button.setBackgroundResource(R.drawable.btn_pass_unlock_blue);
                    } else {
                        button.setBackgroundResource(R.drawable.btn_pass_unlock_green);
                    }
                    passwordEditText.setTransformationMethod(null);
                }
            } else {
                if (AppPreferences.getInstance().getThemeId() == 0) {
                    button.setBackgroundResource(R.drawable.btn_pass_lock_blue);
                } else {
                    button.setBackgroundResource(R.drawable.btn_pass_lock_green);
                }
                passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
            }
        });
    }

    /**
     * Same draft-and-widget update as setAlias; null is allowed and reads as not delete in
     * isBackspaceSetToDelete.
     */
    public void setBackspaceType(Boolean isDelete) {
        editModel.backspaceType = isDelete;
        backspaceTypeEditor.setBackspaceType(isDelete);
    }

    /**
     * Called from onCreateView after the shared widgets are bound but before the section editors
     * are created, so sshEditor and telnetEditor are still null here on first creation.
     */
    protected abstract void setupExtraViews(View root);
}
