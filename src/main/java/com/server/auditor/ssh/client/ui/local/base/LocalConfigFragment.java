/*
 * Base editor for local shell hosts. It holds a HostDraft that the alias, path, shell spinner and
 * the font, charset, snippet, group and tags editors read and write, and turns that draft into a
 * saved Host. The calls run in a set order: onCreate fills the draft's group, onCreateView binds
 * and wires the views, and onViewCreated copies the draft into them. On save the form is validated
 * and the shell path is resolved from the field or spinner. The host is then either updated by its
 * stored id or saved as new, and the back stack is popped.
 */
package com.server.auditor.ssh.client.ui.local.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.valmenex.terminal.utils.logging.CrashReporter;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.contracts.HostEditorContract;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.errors.UpdateHostException;
import com.server.auditor.ssh.client.icons.os.OsModelType;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.ConnectionProperties;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.editor.BaseConfigFragment;
import com.server.auditor.ssh.client.editor.HostDraft;
import com.server.auditor.ssh.client.utils.SimpleTextWatcher;
import com.server.auditor.ssh.client.utils.groupconfig.ConnectionTypeResolver;
import com.server.auditor.ssh.client.utils.groupconfig.SshPropertiesFactory;
import com.server.auditor.ssh.client.utils.groupconfig.TelnetPropertiesFactory;
import com.server.auditor.ssh.client.utils.groupmanager.HostManager;
import com.server.auditor.ssh.client.utils.shell.ShellPathResolver;
import com.server.auditor.ssh.client.widget.editors.CharsetEditorLayout;
import com.server.auditor.ssh.client.widget.editors.FontEditorLayout;
import com.server.auditor.ssh.client.widget.editors.ParentGroupEditorLayout;
import com.server.auditor.ssh.client.widget.editors.SnippetEditorLayout;
import com.server.auditor.ssh.client.widget.editors.TagsEditorLayout;
import com.server.auditor.ssh.client.widget.validation.FieldValidator;
import com.server.auditor.ssh.client.widget.validation.ValidationRule;

public abstract class LocalConfigFragment extends BaseConfigFragment
        implements HostEditorContract, ParentGroupEditorLayout.OnGroupAppliedListener {

    /**
     * The parent group and tags editors are handed this same object, so their changes land here
     * without copying.
     */
    protected HostDraft hostModel = new HostDraft();
    /**
     * Tracks the spinner choice; only CUSTOM makes an empty path invalid.
     */
    private LocalShellType localType = LocalShellType.BASH;

    private MaterialEditText pathEdit;
    private Spinner terminalSpinner;

    protected MaterialEditText aliasEdit;
    private FontEditorLayout fontEditor;
    private CharsetEditorLayout charsetEditor;
    private SnippetEditorLayout snippetEditor;

    protected ParentGroupEditorLayout parentGroupEditor;
    protected TagsEditorLayout tagsEditor;

    /**
     * Created in initViews, so validateForm works only after the views are bound.
     */
    private FieldValidator pathValidator;

    /**
     * Fills the spinner from the LocalTerminal string array and starts at position 0. Selecting an
     * entry sets localType and shows that type's path as the hint. For any type but CUSTOM the
     * path field is cleared, so getLocalPath2 falls back to the default for that position.
     */
    private void setupShellSpinner(){
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                R.layout.headerspiner,
                getActivity().getResources().getStringArray(R.array.LocalTerminal)
        );
        adapter.setDropDownViewResource(R.layout.simple_list_item);

        terminalSpinner.setAdapter(adapter);
        terminalSpinner.setSelection(0);

        AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int itemPos, long itemId) {
                localType = LocalShellType.getLocalType(itemPos);
                pathEdit.setHint(localType.getPath());
                if (localType != LocalShellType.CUSTOM) {
                    // Clearing inserts no characters, so count is 0 and the path watcher does not
                    // switch back to CUSTOM.
                    pathEdit.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        terminalSpinner.setOnItemSelectedListener(itemSelectedListener);
    }

    private void watchPathEdit(){
        pathEdit.addTextChangedListener(new SimpleTextWatcher(){
             @Override
             public void onTextChanged(CharSequence s, int start, int before, int count) {
                 // typing a path switches the spinner to the custom shell entry
                 if (count > 0) {
                     // Deletions report count 0 and keep the current type, so emptying the field
                     // does not by itself change the shell choice.
                     localType = LocalShellType.CUSTOM;
                     terminalSpinner.setSelection(localType.ordinal());
                 }
             }
         });
    }
    private void createPathValidator(){
        pathValidator = new FieldValidator(pathEdit);
    }
    /**
     * Writes the alias to both the draft and the field to keep them in step; aliasEdit must
     * already be bound.
     */
    public void setAlias(String alias) {
        hostModel.alias = alias;
        aliasEdit.setText(alias);
    }

    public void setColorScheme(String colorSchemeName) {
        hostModel.localProperties.setColorScheme(colorSchemeName);
    }

    /**
     * Validation runs first, then applyLocalPath writes the resolved path into the local
     * properties before the Host is built from them. The hostname is always the local alias hint
     * string, and an empty alias falls back to that same hint.
     */
    @Override
    public void onSaveClicked() {
        if (!validateForm()){
            return;
        }

        applyLocalPath();

        Host host = new Host(getString(R.string.local_alias_hint),
                TextUtils.isEmpty(getAlias()) ? getString(R.string.local_alias_hint) : getAlias(),
                null, null, hostModel.localProperties, getGroup(),
                hostModel.backspaceType);

        // Every host saved through this method gets the android OS model type.
        host.setOsModelType(OsModelType.android);

        SyncServiceHelper syncHelper = SAFactory.getInstance().getSyncManager();
        HostManager hostManager = SAFactory.getInstance().createHostManager(syncHelper);

        long hostId = hostModel.hostId;
        // A hostId of -1 is treated as a new host; any other value takes the update path, with the
        // row id copied onto the new Host.
        if (hostId != -1L) {
            host.setId(hostId);    // set local column id from old host
            try {
                // A full sync starts only when updateHostInDatabase returns true. An
                // UpdateHostException is reported, and the editor still closes.
                if (hostManager.updateHostInDatabase(hostId, host, null, tagsEditor.getTagsList())){
                    syncHelper.startFullSync();
                }
            } catch (UpdateHostException ex){
                CrashReporter.reportException(ex);
            }

        } else {
            hostManager.saveHost(host, null, tagsEditor.getTagsList());
        }

        // getFragmentManager returns null once the fragment is detached, so the pop is skipped in
        // that case.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * Records the path in the draft and, once the views exist, maps it to a spinner position. The
     * sh hint path gives 0, the resolved bash path or an empty string gives 1, and anything else
     * gives 2 and is written into the path field for editing. Before bindViews the spinner is
     * null, so only the draft changes.
     */
    protected void setShellPath(String shellPath) {
        hostModel.osModelName = shellPath;

        if (terminalSpinner == null) {
            return;
        }

        int shellForSelect = 0;
        if (getString(R.string.path_local_sh_hint).equals(shellPath)) {
            shellForSelect = 0;
        } else if (ShellPathResolver.resolve(getActivity(), "bash_bin").equals(shellPath)
                || TextUtils.isEmpty(shellPath)) {

            shellForSelect = 1;
        }else {
            shellForSelect = 2;
            pathEdit.setText(shellPath);
        }

        terminalSpinner.setSelection(shellForSelect);

        // localType is set directly rather than waiting for the spinner's selection listener.
        localType = LocalShellType.getLocalType(shellForSelect);
    }

    /**
     * Runs from onViewCreated, after bindViews. If the draft has no local properties, empty ones
     * are created first so every editor gets a non-null config.
     */
    protected void populateFields(){
        if (hostModel.localProperties == null) {
            setLocalProperties(new LocalProperties());
        }

        setAlias(hostModel.alias);

        snippetEditor.setConfig(hostModel.localProperties);
        snippetEditor.setStartupSnippet(hostModel.localProperties.getStartupSnippet(),
                false, false, "");

        setColorScheme(hostModel.localProperties.getColorScheme());

        Integer fontSize = hostModel.localProperties.getFontSize();
        // A stored size of 0 is normalised to null and so counts as unset; for example, 0 becomes
        // null, and applyParentGroup will then inherit the group's font and colour.
        if (fontSize != null && fontSize == 0) {
            fontSize = null;
        }

        hostModel.localProperties.setFontSize(fontSize);
        parentGroupEditor.setHostEditModel(hostModel);

        charsetEditor.setConfig(hostModel.localProperties);
        charsetEditor.setCharset(hostModel.localProperties.getCharset(), false, null);

        fontEditor.setConfig(hostModel.localProperties);
        fontEditor.setFontSizeAndColor(hostModel.localProperties.getColorScheme(), false, null);
        tagsEditor.setTags(hostModel.tags);

        // An empty path leaves the spinner at the position 0 set in setupShellSpinner.
        if (!TextUtils.isEmpty(hostModel.osModelName)) {
            setShellPath(hostModel.osModelName);
        }

        GroupDBModel parentGroup = hostModel.group;
        if (parentGroup != null) {
            parentGroupEditor.setParentGroup(parentGroup);
        }
    }
    /**
     * Stores the resolved shell path in the local properties, creating them if needed; both save
     * methods call this before building the Host.
     */
    protected void applyLocalPath(){
        if (hostModel.localProperties == null) {
            setLocalProperties(new LocalProperties());
        }
        hostModel.localProperties.setLocalPath(getLocalPath2());
    }

    public String getAlias(){
        return aliasEdit.getText().toString();
    }

    /**
     * Returns the typed path. If the field is empty, it returns a default chosen by the spinner
     * position, because ArrayAdapter uses the position as the item id: 0 gives the sh hint path
     * and 1 the resolved bash binary. Any other position with an empty field returns the empty
     * string.
     */
    protected String getLocalPath2() {
        String locPath = pathEdit.getEditableText().toString();
        if (TextUtils.isEmpty(locPath)) {
            if (terminalSpinner.getSelectedItemId() == 0) {
                locPath = getString(R.string.path_local_sh_hint);
            } else if (terminalSpinner.getSelectedItemId() == 1){
                locPath = ShellPathResolver.resolve(getActivity(),"bash_bin");
            }
        }
        return locPath;
    }
    public GroupDBModel getGroup(){
        return hostModel.group;
    }


    /**
     * Fails only when localType is CUSTOM and the path is empty, and then passes required_field to
     * the validator; for example, CUSTOM with an empty path is invalid, while BASH with an empty
     * path is valid.
     */
    protected boolean validateForm(){
        return pathValidator.validate(R.string.required_field, new ValidationRule<String>() {
            @Override
            public boolean isValid(String value) {
                return localType != LocalShellType.CUSTOM || !TextUtils.isEmpty(value);
            }
        });
    }

    /**
     * Looks up the parent group from the group_id argument. getLong yields 0 when the key is
     * absent, as when only a connection was attached. Subclasses that load a connection then
     * overwrite the group.
     */
    @Override
    public void onCreate(Bundle bundle){
        super .onCreate(bundle);
        final Bundle args = getArguments();
        if (args != null) {
            final Long parentGroupId = args.getLong("group_id");
            hostModel.group = SAFactory.getInstance()
                    .getGroupDBAdapter()
                    .getItemByLocalId(parentGroupId);

        }
    }
    /**
     * The inherited menu must have at least one item; the first item's icon alpha is set from the
     * save_item_alpha_100 resource.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item = menu.getItem(0);
        int alpha100 = getResources().getInteger(R.integer.save_item_alpha_100);
        item.getIcon().setAlpha(alpha100);
    }

    /**
     * bindViews must run before initViews, which uses the spinner and path field; the inflated
     * root is wrapped by the base class.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);
        final View rootView = inflater.inflate(R.layout.local_config_editor_fragment,
                container, false);
        bindViews(rootView);
        initViews();
        return wrapContent(rootView);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Fields are filled here, once onCreateView has bound them.
        super.onViewCreated(view, savedInstanceState);
        populateFields();
    }

    /**
     * Finds each editor and sets it up with the fragment manager. The parent group and tags
     * editors receive the shared draft, and this fragment registers as the listener for applied
     * groups. Tapping the snippet editor starts OnboardingActivity from the view's context.
     */
    protected void bindViews(View root) {
        aliasEdit = (MaterialEditText) root.findViewById(R.id.alias_edit_text);

        fontEditor = (FontEditorLayout) root.findViewById(R.id.local_font_editor_layout);
        fontEditor.setup(getFragmentManager(), null);

        charsetEditor = (CharsetEditorLayout) root.findViewById(R.id.local_charset_editor_layout);
        charsetEditor.setup(getFragmentManager(), null);
        charsetEditor.setUnderlineVisibible(false);

        parentGroupEditor = (ParentGroupEditorLayout) root.findViewById(R.id.parent_group_editor_layout);
        parentGroupEditor.setup(getFragmentManager(), null, null);
        parentGroupEditor.setHostEditModel(hostModel);
        parentGroupEditor.setOnGroupAppliedListener(this);

        tagsEditor = (TagsEditorLayout) root.findViewById(R.id.tags_editor_layout);
        tagsEditor.setup(getFragmentManager());
        tagsEditor.setHostEditModel(hostModel);

        snippetEditor = (SnippetEditorLayout) root.findViewById(R.id.snippet_editor_layout);
        snippetEditor.setup(getFragmentManager(), null);
        snippetEditor.setOnClickListener(v ->
                OnboardingActivity.start((Activity) v.getContext(), 100));

        pathEdit = (MaterialEditText) root.findViewById(R.id.path_local_edit_text);
        terminalSpinner = (Spinner) root.findViewById(R.id.localTerminalSpinner);
    }

    /**
     * Replaces any existing arguments with a bundle holding only the connection under
     * connection_bundle, the key that subclasses read in onCreate.
     */
    protected static Fragment attachConnection(Fragment f, Connection conn){
        Bundle args = new Bundle();
        args.putParcelable("connection_bundle", conn);
        f.setArguments(args);
        return f;
    }
    /**
     * The group's connection type picks SSH properties (ssh or both_ssh_telnet) or telnet
     * properties; any other type yields none, and nothing is inherited. Charset is set only when
     * the draft's is empty, font and colour when the size is null or the scheme is empty, and the
     * startup snippet is merged on every call.
     */
    public void applyParentGroup(GroupDBModel parentGroup){
        if (parentGroup != null) {
            parentGroup.getTitle();
        }
        if (parentGroup != null) {
            ConnectionProperties properties;
            ConnectionType conType = ConnectionTypeResolver.resolve(parentGroup.getIdInDatabase());
            switch (conType)
            {
                case both_ssh_telnet :
                case ssh :
                    properties = SshPropertiesFactory.create(parentGroup.getIdInDatabase());
                    break;
                case telnet :
                    properties = TelnetPropertiesFactory.create(parentGroup.getIdInDatabase());
                    break;
                default:
                    properties = null;
                    break;
            }

            // inherit unset charset, font and snippet values from the parent group
            if (properties != null){
                if (TextUtils.isEmpty(hostModel.localProperties.getCharset())) {
                    charsetEditor.setCharset(properties.getCharset(), true, null);
                }
                if (hostModel.localProperties.getFontSize() == null
                        || TextUtils.isEmpty(hostModel.localProperties.getColorScheme())) {
                    fontEditor.setFontSizeAndColor(properties.getColorScheme(), true, null);
                }
                snippetEditor.setMergeStartupSnippet(properties.getStartupSnippet());
            }
        }
    }

    /**
     * Runs after bindViews on each view creation; it sets the alias hint and wires the spinner,
     * path watcher and validator.
     */
    protected void initViews(){
        aliasEdit.setHint(R.string.local_alias_hint);
        setupShellSpinner();
        watchPathEdit();
        createPathValidator();
    }

    @Override
    public boolean isCustomPathAllowed(){
        return false;
    }

    @Override
    public void onSubmitDone(){

    }
    public void setLocalProperties(LocalProperties properties) {
        hostModel.localProperties = properties;
    }
    /**
     * Copies a connection into the draft. Only a Host supplies hostId; other connections keep
     * whatever hostId the draft already had. The local path becomes osModelName, which
     * populateFields later maps to the spinner, so the connection must have local properties.
     */
    public void loadFromConnection(Connection connection){
        if (connection instanceof Host) {
            hostModel.hostId = connection.getId();
        }

        setLocalProperties(connection.getLocalProperties());
        hostModel.alias = connection.getAlias();
        hostModel.tags = TagsEditorLayout.loadTags(connection);
        hostModel.osModelName = connection.getLocalProperties().getLocalPath();
        hostModel.group = findGroupForConnection(connection);
        hostModel.backspaceType = connection.getBackspaceType();
    }

    /**
     * Looks up the host row by the connection's id and then its group; returns null if the row or
     * its group id is missing.
     */
    private GroupDBModel findGroupForConnection(Connection connection){
        HostDBModel itemByLocalId = SAFactory.getInstance()
                .getHostDBAdapter()
                .getItemByLocalId(connection.getId());

        if (itemByLocalId != null && itemByLocalId.getGroupId() != null) {
            return SAFactory.getInstance()
                    .getGroupDBAdapter()
                    .getItemByLocalId(itemByLocalId.getGroupId());
        }

        return null;
    }

    /**
     * Called by the parent group editor, which registers this fragment as its listener in
     * bindViews.
     */
    @Override
    public void onGroupApplied(GroupDBModel parentGroup) {
        applyParentGroup(parentGroup);
    }
}
