/*
 * Lets the picker's list show every entry by its title, whatever the subclass.
 */
package com.server.auditor.ssh.client.ui.connections.bonjour.items;

/**
 * An item of the Bonjour picker's list.
 */
public abstract class BonjourItem {
    public abstract String getTitle();
}
