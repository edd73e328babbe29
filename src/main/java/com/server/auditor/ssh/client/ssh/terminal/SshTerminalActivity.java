/*
 * Opens a new terminal session, or reattaches to one already held by the shared session manager,
 * and binds it to the screen's terminal view. connect() starts the screen with a parcelled
 * connection and open() with a manager index. onCreate builds or fetches a session only when the
 * view model holds none, so a recreated screen reuses the same session. start() picks the
 * transport and charset by connection type, registers the session, then connects either directly
 * or after the host's knocks. Disconnect and the session's failure and disconnect callbacks all
 * end in close().
 */
package com.server.auditor.ssh.client.ssh.terminal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.knocking.KnockPort;
import com.server.auditor.ssh.client.knocking.PortKnocker;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.ConnectionProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.valmenex.terminal.utils.logging.CrashReporter;
import com.valmenex.terminal.view.TerminalView;
import com.valmenex.termius.libtermius.wrappers.SessionManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import app.terminal.core.io.transport.impl.LocalTransport;
import app.terminal.core.io.transport.impl.SshTransport;
import app.terminal.core.io.transport.impl.TelnetTransport;
import app.terminal.core.io.transport.impl.TerminalTransport;
import app.terminal.core.session.common.listeners.state.OnSessionStateChangedListener;
import app.terminal.session.TerminalSession;

/**
 * The terminal screen: a session over the connection's transport (SSH, Telnet where the host has
 * only Telnet, or the local shell), shown in a TerminalView. The host's knock rules are knocked
 * before the connect. The session stays open in the session manager when the screen is left,
 * and opens again from the main screen's "Terminals" item; Disconnect closes it.
 */
public class SshTerminalActivity extends AppCompatActivity {
    private static final String EXTRA_CONNECTION = "connection";
    /**
     * Holds the session manager index; when it is absent, onCreate reads -1 and starts from the
     * connection extra instead.
     */
    private static final String EXTRA_SESSION_ID = "session_id";

    /**
     * ViewModelProvider keeps this across configuration changes, so the session and its index
     * outlive a single activity instance.
     */
    private SshTerminalViewModel model;

    public static void connect(Context context, Connection connection) {
        context.startActivity(new Intent(context, SshTerminalActivity.class).putExtra(EXTRA_CONNECTION, connection));
    }

    public static void open(Context context, int sessionId) {
        context.startActivity(new Intent(context, SshTerminalActivity.class).putExtra(EXTRA_SESSION_ID, sessionId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terminal_activity);
        TerminalView terminalView = findViewById(R.id.terminalView);
        // Whether the screen stays on follows the stored terminal setting, read once at creation.
        terminalView.setKeepScreenOn(new TerminalSettings(TermiusStorage.getInstance().getAppPreferences()).isPreventSleeping());
        findViewById(R.id.close_connection).setOnClickListener(v -> disconnect());
        model = new ViewModelProvider(this).get(SshTerminalViewModel.class);
        // A non-null session here means the screen was recreated, so nothing new is built or
        // connected.
        if (model.getSession() == null) {
            int id = getIntent().getIntExtra(EXTRA_SESSION_ID, -1);
            // Index 0 is valid, so only the -1 default falls through to a fresh connect.
            if (id >= 0) {
                model.setSessionIndex(id);
                model.setSession((TerminalSession) SessionManager.getInstance().getSession(id));
            } else {
                start(getIntent().getParcelableExtra(EXTRA_CONNECTION));
            }
        }
        // Set on every creation so the callbacks reach the current activity instance, not one
        // already destroyed.
        model.getSession().setOnSessionStateChangedListener(stateListener);
        terminalView.setTerminalSession(model.getSession());
        terminalView.setAttachedView(true);
        terminalView.requestFocus();
    }

    private void start(Connection connection) {
        model.setConnection(connection);
        TerminalSession session;
        try {
            // An IOException while building the session is rethrown unchecked, so it escapes
            // onCreate rather than being shown to the user.
            session = new TerminalSession(80, 24, -1, -1, transportFor(connection), propertiesOf(connection).getCharset());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        model.setSession(session);
        // The manager's index is kept so close() can remove this session and open() can reattach
        // to it.
        model.setSessionIndex(SessionManager.getInstance().addSession(session));
        List<KnockPort> knocks = new ArrayList<>();
        for (PortKnockingDBModel rule : SAFactory.getInstance().getPortKnockingDBAdapter().getItemListWhichNotDeleted()) {
            // Rules from every non-deleted row are gathered by host id. Objects.equals is used so
            // null ids don't throw, and several matching rules concatenate their ports in list
            // order.
            if (Objects.equals(rule.getHostId(), connection.getHostId())) {
                knocks.addAll(Arrays.asList(KnockPort.parse(rule.getExpression())));
            }
        }
        // With no matching rules, knocking is skipped entirely.
        if (knocks.isEmpty()) {
            session.connect();
            return;
        }
        // A knock that fails doesn't stop the connect.
        new PortKnocker(connection.getHost()).knock(new PortKnocker.KnockListener() {
            @Override
            public void onCompleted() {
                session.connect();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // The failure path posts the connect to the UI thread.
                runOnUiThread(session::connect);
            }
        }, knocks.toArray(new KnockPort[0]));
    }

    /**
     * Any type other than local or telnet, SSH included, uses the SSH properties, whose charset
     * the session then uses.
     */
    private static ConnectionProperties propertiesOf(Connection connection) {
        switch (connection.getType()) {
            case local:
                return connection.getLocalProperties();
            case telnet:
                return connection.getTelnetProperties();
            default:
                return connection.getSafeSshProperties();
        }
    }

    private static TerminalTransport transportFor(Connection connection) {
        switch (connection.getType()) {
            case local:
                return new LocalTransport(connection.getLocalProperties().getLocalPath());
            case telnet:
                Integer telnetPort = connection.getTelnetProperties().getPort();
                // An unset port falls back to the standard Telnet port 23, and SSH below likewise
                // falls back to 22.
                return new TelnetTransport(connection.getHost(), telnetPort == null ? 23 : telnetPort);
            default:
                SshProperties ssh = connection.getSafeSshProperties();
                // A host without an identity gets an empty Identity, so the username and password
                // come from that empty object.
                Identity identity = ssh.getIdentity() == null ? new Identity() : ssh.getIdentity();
                return new SshTransport(connection.getHost(), ssh.getPort() == null ? 22 : ssh.getPort(),
                        identity.getUsername(), identity.getPassword());
        }
    }

    private void disconnect() {
        try {
            model.getSession().disconnect();
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
        close();
    }

    // The session leaves the open list and its screen closes.
    private void close() {
        // Reached from Disconnect and from the failure and disconnect callbacks alike.
        SessionManager.getInstance().removeSession(model.getSessionIndex());
        finish();
    }

    /**
     * A failure shows the error text and then closes, and a remote disconnect just closes; the
     * remaining states need no handling here.
     */
    private final OnSessionStateChangedListener stateListener = new OnSessionStateChangedListener() {
        @Override
        public void onFailed(Exception e) {
            Toast.makeText(SshTerminalActivity.this, getString(R.string.terminal_connection_failed, e.getMessage()),
                    Toast.LENGTH_LONG).show();
            close();
        }

        @Override
        public void onDisconnect() {
            close();
        }

        @Override
        public void onConnect() {
        }

        @Override
        public void onMetadataUpdate() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }
    };
}
