/*
 * Binds the Telnet port, username and password fields to a TelnetProperties object, the same way
 * SshConfigEditorView does for SSH. Watchers write each change straight into the current
 * properties, and fillFields pushes stored values into the fields after setProperties. The parent
 * group's inherited Telnet values become hints. It reuses the SSH section's parsePort and port
 * range.
 */
package com.server.auditor.ssh.client.fragments.editors.sections;

import android.app.Activity;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.utils.SimpleTextWatcher;
import com.server.auditor.ssh.client.utils.groupconfig.TelnetPropertiesFactory;
import com.server.auditor.ssh.client.widget.validation.FieldValidator;

/**
 * The Telnet section of the host and group editors: port, username and password, typed straight
 * into the properties; empty fields show the parent group's values as hints. The section is
 * active (saved) while it is expanded, and once set active until it is collapsed.
 */
public class TelnetConfigEditorView {

    private final Activity activity;
    private final EditText portEdit;
    private final EditText usernameEdit;
    private final EditText passwordEdit;
    private final FieldValidator portValidator;

    /**
     * Replaced by setProperties; the watchers read this field on each change, so they always write
     * into the latest object.
     */
    private TelnetProperties properties = new TelnetProperties();
    private boolean active;
    private boolean expanded;

    public TelnetConfigEditorView(Activity activity, FragmentManager fragmentManager, GroupDBModel parentGroup, View root) {
        this.activity = activity;
        portEdit = root.findViewById(R.id.telnet_port_edit_text);
        usernameEdit = root.findViewById(R.id.telnet_username_edit_text);
        passwordEdit = root.findViewById(R.id.telnet_password_edit_text);
        portValidator = new FieldValidator(portEdit);
        setParentGroup(parentGroup);
        portEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Shares SshConfigEditorView.parsePort, reachable because both classes are in the
                // same package: empty text gives null and unparsable text gives -1.
                properties.setPort(SshConfigEditorView.parsePort(s.toString()));
            }
        });
        usernameEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                identity(s).setUsername(s.toString());
            }
        });
        passwordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                identity(s).setPassword(s.toString());
            }
        });
    }

    private Identity identity(Editable text) {
        // As in the SSH section, an empty field with no identity writes into a throwaway Identity,
        // so only typed text creates one.
        if (properties.getIdentity() == null) {
            if (text.length() == 0) {
                return new Identity();
            }
            properties.setIdentity(new Identity());
        }
        return properties.getIdentity();
    }

    public void setParentGroup(GroupDBModel parentGroup) {
        // Only hints are set; with no group or no inherited port, the Telnet default port hint
        // shows.
        TelnetProperties inherited = parentGroup == null ? null : TelnetPropertiesFactory.create(parentGroup.getIdInDatabase());
        portEdit.setHint(inherited != null && inherited.getPort() != null
                ? String.valueOf(inherited.getPort()) : activity.getString(R.string.hint_telnet_port));
        usernameEdit.setHint(inherited != null && inherited.getIdentity() != null
                ? inherited.getIdentity().getUsername() : activity.getString(R.string.hint_username));
    }

    public TelnetProperties getProperties() {
        return properties;
    }

    public void setProperties(TelnetProperties properties) {
        this.properties = properties;
    }

    public void fillFields() {
        Identity identity = properties.getIdentity();
        // These setText calls fire the watchers, which write the same values back into properties.
        portEdit.setText(properties.getPort() == null ? "" : String.valueOf(properties.getPort()));
        usernameEdit.setText(identity == null ? "" : identity.getUsername());
        passwordEdit.setText(identity == null ? "" : identity.getPassword());
    }

    public boolean validate() {
        // Accepts an empty port or 1 to 65535; the -1 from unparsable text fails.
        return portValidator.validate(R.string.port_out_of_range, value -> {
            Integer port = SshConfigEditorView.parsePort(value);
            return port == null || (port > 0 && port <= 65535);
        });
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Collapsing also deactivates the section; setActive never touches expanded.
        active = expanded;
    }

    /**
     * The Telnet section holds nothing shared to hide.
     */
    public void setHideShared(boolean hideShared) {
    }
}
