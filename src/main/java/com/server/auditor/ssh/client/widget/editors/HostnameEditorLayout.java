/*
 * Wraps the hostname field with a FieldValidator and a search button that opens
 * BonjourListFragment. A picked BonjourServiceItem is turned into a Host by toConnection and
 * handed to the OnUriParsedListener. pickChainingHosts shows a dialog of the other stored hosts
 * and reports every tap to the OnChainStateChangedListener as a longer chain. The editor sets the
 * fragment manager and the listeners before the button or the chain picker is used.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.app.AlertDialog;
import android.content.Context;
import android.net.nsd.NsdServiceInfo;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.common.chaining.HostListAdapter;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.picker.BonjourListFragment;
import com.server.auditor.ssh.client.ui.connections.bonjour.items.BonjourServiceItem;
import com.server.auditor.ssh.client.widget.validation.FieldValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * The hostname field of the host editor, with a button that finds SSH servers on the local
 * network: a picked server comes back as a parsed connection (its address, name and port).
 */
public class HostnameEditorLayout extends LinearLayout {

    /**
     * Receives the Host built from a server found on the network.
     */
    public interface OnUriParsedListener {
        void onUriParsed(Connection connection);
    }

    public interface OnChainStateChangedListener {
        void onChainStateChanged(ChainingHost chainingHost, boolean isEnabledChaining);
    }

    /**
     * The field's errors are shown by the validator below.
     */
    private final MaterialEditText hostnameEdit;
    private final FieldValidator validator;
    private FragmentManager fragmentManager;
    private OnUriParsedListener onUriParsed;
    private OnChainStateChangedListener onChainStateChanged;

    public HostnameEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_hostname_editor, this);
        hostnameEdit = findViewById(R.id.host_edit_text);
        validator = new FieldValidator(hostnameEdit);
        findViewById(R.id.search_local_hosts_image_button).setOnClickListener(v -> openBonjour());
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setOnUriParsed(OnUriParsedListener onUriParsed) {
        this.onUriParsed = onUriParsed;
    }

    /**
     * Told when the host goes through jump hosts or stops doing so.
     */
    public void setOnChainStateChangedListener(OnChainStateChangedListener listener) {
        onChainStateChanged = listener;
    }

    /**
     * Leading and trailing spaces are trimmed, so they never reach the caller.
     */
    public String getHostname() {
        return hostnameEdit.getText().toString().trim();
    }

    public void setHostname(String hostname) {
        hostnameEdit.setText(hostname);
    }

    public void addTextWatcher(TextWatcher watcher) {
        hostnameEdit.addTextChangedListener(watcher);
    }

    /**
     * A hostname is required and has no spaces; the field shows what is wrong.
     */
    public boolean isHostnameValid() {
        // Because of &&, the second rule runs only when the first passes, so the field shows one
        // message at a time. An empty field gets the required message. "a b" fails the space rule,
        // while " ab " passes because the value is trimmed first.
        return validator.validate(R.string.required_field, value -> !TextUtils.isEmpty(value.trim()))
                && validator.validate(R.string.hostname_has_spaces, value -> !value.trim().matches(".*\\s.*"));
    }

    /**
     * A picker of the stored hosts but this one: each host tapped joins the end of the chain, and
     * the listener is told the new chain.
     */
    public void pickChainingHosts(ChainingHost chain, long hostId) {
        // Reads every non-deleted host, then loads the full model of each by its local id,
        // skipping the host being edited.
        List<Host> hosts = new ArrayList<>();
        for (HostDBModel model : SAFactory.getInstance().getHostDBAdapter().getItemListWhichNotDeleted()) {
            if (model.getIdInDatabase() != hostId) {
                hosts.add(SAFactory.getInstance().getHostDBAdapter().getApplicationModel(model.getIdInDatabase()));
            }
        }
        // A copy of the current chain, so taps add to this list and not to the caller's. A null
        // chain or a null host list starts empty.
        List<Host> chosen = new ArrayList<>(chain == null || chain.getHostList() == null ? List.of() : chain.getHostList());
        // Each tap appends the host and at once sends a new ChainingHost with chaining enabled.
        // The new ChainingHost keeps the chain's ssh config id, or null when there was no chain.
        HostListAdapter adapter = new HostListAdapter(getContext(), host -> {
            chosen.add(host);
            onChainStateChanged.onChainStateChanged(new ChainingHost(chain == null ? null : chain.getSshConfigId(), chosen), true);
        });
        adapter.setHosts(hosts);
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        // OK only closes the dialog, since picks are reported as they happen.
        new AlertDialog.Builder(getContext()).setView(list).setPositiveButton(android.R.string.ok, null).show();
    }

    private void openBonjour() {
        BonjourListFragment picker = new BonjourListFragment();
        picker.setCallback(item -> {
            // Item kinds other than BonjourServiceItem are ignored, as are picks made while no
            // listener is set.
            if (item instanceof BonjourServiceItem && onUriParsed != null) {
                onUriParsed.onUriParsed(toConnection(((BonjourServiceItem) item).getInfo()));
            }
        });
        picker.show(fragmentManager);
    }

    /**
     * An SSH connection to the found server: its address (its name when it has none resolved),
     * named after the service, on its port.
     */
    private static Connection toConnection(NsdServiceInfo info) {
        SshProperties sshProperties = new SshProperties();
        // A port of 0 or less keeps SshProperties' own default port.
        if (info.getPort() > 0) {
            sshProperties.setPort(info.getPort());
        }
        // A resolved host gives its numeric address, not a host name.
        String address = info.getHost() != null ? info.getHost().getHostAddress() : info.getServiceName();
        // The service name becomes the host's label. The four remaining arguments are passed as
        // null.
        return new Host(address, info.getServiceName(), sshProperties, null, null, null, null);
    }
}
