/*
 * Holds the SSH connection, the terminal session and its index for a terminal screen inside an
 * AndroidX ViewModel, so they outlive configuration changes such as rotation. Callers fill it
 * through the setters and read it back later. Until set, the references are null and the index is
 * 0, and nothing is validated.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.models.connections.Connection;

import app.terminal.session.TerminalSession;

public final class SshTerminalViewModel extends ViewModel {
    private Connection connection;
    private TerminalSession session;
    private int sessionIndex;

    public final Connection getConnection() {
        return this.connection;
    }

    public final TerminalSession getSession() {
        return this.session;
    }

    public final int getSessionIndex() {
        return this.sessionIndex;
    }

    public final void setConnection(Connection connection) {
        this.connection = connection;
    }

    public final void setSessionIndex(int sessionIndex) {
        this.sessionIndex = sessionIndex;
    }

    public final void setSession(TerminalSession terminalSession) {
        this.session = terminalSession;
    }
}
