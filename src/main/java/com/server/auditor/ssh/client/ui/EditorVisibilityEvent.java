/*
 * Carries one immutable flag: true shows the host editor again and false hides it. Subscribers
 * read the public field directly.
 */
package com.server.auditor.ssh.client.ui;

/**
 * Posted on the bus to hide the host editor while a picker covers it, and to show it again.
 */
public class EditorVisibilityEvent {
    public final boolean visible;

    public EditorVisibilityEvent(boolean visible) {
        this.visible = visible;
    }
}
