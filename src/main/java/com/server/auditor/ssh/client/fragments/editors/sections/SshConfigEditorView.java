/*
 * Binds the SSH port, username and password fields to an SshProperties object. Each text watcher
 * writes every change straight into whichever properties object the section holds at that moment,
 * so there is no separate save step. To show stored values, call setProperties and then
 * fillFields. Hints come from the parent group's inherited properties. The password row and the
 * jump host row follow the host, sharing and chaining setters.
 */
package com.server.auditor.ssh.client.fragments.editors.sections;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.utils.SimpleTextWatcher;
import com.server.auditor.ssh.client.utils.groupconfig.SshPropertiesFactory;
import com.server.auditor.ssh.client.widget.validation.FieldValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * The SSH section of the host and group editors: port, username and password, and the row of the
 * jump hosts the host goes through. What is typed goes straight into the properties; empty fields
 * show the parent group's values as hints. The section is active (saved) while it is expanded, and
 * once set active until it is collapsed.
 */
public class SshConfigEditorView {

    private final Activity activity;
    private final EditText portEdit;
    private final EditText usernameEdit;
    private final EditText passwordEdit;
    private final View passwordLayout;
    private final TextView chainingView;
    private final FieldValidator portValidator;

    /**
     * Starts empty, so a new host is typed into fresh properties; the watchers read this field on
     * each change, so after setProperties they write into the new object.
     */
    private SshProperties properties = new SshProperties();
    private Host host;
    private boolean hideShared;
    private boolean active;
    private boolean expanded;

    public SshConfigEditorView(Activity activity, FragmentManager fragmentManager, GroupDBModel parentGroup, View root) {
        this.activity = activity;
        portEdit = root.findViewById(R.id.ssh_port_edit_text);
        usernameEdit = root.findViewById(R.id.ssh_username_edit_text);
        passwordEdit = root.findViewById(R.id.ssh_password_edit_text);
        passwordLayout = root.findViewById(R.id.ssh_password_layout);
        chainingView = root.findViewById(R.id.ssh_chaining_hosts_text_view);
        portValidator = new FieldValidator(portEdit);
        setParentGroup(parentGroup);
        portEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Every change is stored, including ports that validate rejects; typing "abc"
                // stores -1.
                properties.setPort(parsePort(s.toString()));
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

    /**
     * The identity to type into; a throwaway one while the text is empty and there is none.
     */
    private Identity identity(Editable text) {
        // An empty field with no identity writes into a throwaway Identity, so fillFields putting
        // "" into the fields creates none. Once text is typed the identity is created, and it
        // stays even if both fields are cleared later.
        if (properties.getIdentity() == null) {
            if (text.length() == 0) {
                return new Identity();
            }
            properties.setIdentity(new Identity());
        }
        return properties.getIdentity();
    }

    /**
     * Empty text gives null, so the group's value applies; a number is parsed after trimming (" 22
     * " gives 22). Anything else gives -1: letters, whitespace only (trim leaves ""), or a value
     * beyond int range such as 99999999999.
     */
    static Integer parsePort(String text) {
        try {
            return TextUtils.isEmpty(text) ? null : Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The group's port and username become the hints of the empty fields.
     */
    public void setParentGroup(GroupDBModel parentGroup) {
        // Only hints are set from the group's values; nothing inherited is written into
        // properties.
        SshProperties inherited = parentGroup == null ? null : SshPropertiesFactory.create(parentGroup.getIdInDatabase());
        portEdit.setHint(inherited != null && inherited.getPort() != null
                ? String.valueOf(inherited.getPort()) : activity.getString(R.string.hint_ssh_port));
        usernameEdit.setHint(inherited != null && inherited.getIdentity() != null
                ? inherited.getIdentity().getUsername() : activity.getString(R.string.hint_username));
    }

    public SshProperties getProperties() {
        return properties;
    }

    public void setProperties(SshProperties properties) {
        this.properties = properties;
    }

    public void fillFields() {
        Identity identity = properties.getIdentity();
        // These setText calls fire the watchers, which write the same values back into properties.
        portEdit.setText(properties.getPort() == null ? "" : String.valueOf(properties.getPort()));
        usernameEdit.setText(identity == null ? "" : identity.getUsername());
        passwordEdit.setText(identity == null ? "" : identity.getPassword());
    }

    /**
     * The port is empty or 1 to 65535; the field shows when it isn't.
     */
    public boolean validate() {
        // "" passes as null, "22" and "65535" pass, and "0", "65536" and "abc" (-1) fail.
        return portValidator.validate(R.string.port_out_of_range, value -> {
            Integer port = parsePort(value);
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
        // Expanding activates the section and collapsing deactivates it; setActive alone leaves
        // expanded unchanged.
        active = expanded;
    }

    /**
     * The host this section belongs to: a shared host's password stays hidden from a user without
     * sharing access.
     */
    public void setHost(Host host) {
        this.host = host;
        updatePasswordVisibility();
    }

    public void setHideShared(boolean hideShared) {
        this.hideShared = hideShared;
        updatePasswordVisibility();
    }

    private void updatePasswordVisibility() {
        // Both setters call this, so the order of setHost and setHideShared does not matter; with
        // no host the password row stays visible.
        boolean hidden = hideShared && host != null && host.isShared();
        passwordLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public void setChainingHost(ChainingHost chainingHost) {
        List<String> aliases = new ArrayList<>();
        if (chainingHost != null) {
            for (Host jumpHost : chainingHost.getHostList()) {
                // Each jump host shows its alias, or its host when the alias is empty: aliases
                // "jump" and "" with host "db" give "jump → db". A null chain shows the
                // no-chaining text.
                aliases.add(TextUtils.isEmpty(jumpHost.getAlias()) ? jumpHost.getHost() : jumpHost.getAlias());
            }
        }
        chainingView.setText(aliases.isEmpty() ? activity.getString(R.string.no_chaining_hosts)
                : TextUtils.join(" \u2192 ", aliases));
    }

    public void setChainingEnabled(boolean enabled) {
        chainingView.setEnabled(enabled);
    }

    public void setHostChainingVisibility(int visibility) {
        chainingView.setVisibility(visibility);
    }
}
