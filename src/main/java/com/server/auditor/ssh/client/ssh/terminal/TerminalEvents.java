/*
 * Holds the terminal's bus event classes in a class that cannot be instantiated; each event
 * carries one final string set at construction.
 */
package com.server.auditor.ssh.client.ssh.terminal;

/**
 * The terminal's bus events.
 */
public final class TerminalEvents {
    private TerminalEvents() {
    }

    // The session's text, lines scrolled off first, posted while logging is on.
    public static class ScreenSnapshotEvent {
        public final String snapshot;

        public ScreenSnapshotEvent(String snapshot) {
            this.snapshot = snapshot;
        }
    }
}
