/*
 * A single immutable title string, set once at construction and carried as a bus event.
 */
package com.server.auditor.ssh.client.ssh.terminal.events;

/**
 * The terminal's title, posted on the bus when the terminal scrolls.
 */
public class TerminalTitleEvent {
    public final String title;

    public TerminalTitleEvent(String title) {
        this.title = title;
    }
}
