/*
 * Maps which of a group's SSH and Telnet configs exist to a ConnectionType.
 */
package com.server.auditor.ssh.client.utils.groupconfig;

import com.server.auditor.ssh.client.models.connections.ConnectionType;

/**
 * Which defaults a group gives its hosts: SSH, Telnet, both or none.
 */
public class ConnectionTypeResolver {

    public static ConnectionType resolve(long groupId) {
        boolean ssh = SshPropertiesFactory.create(groupId) != null;
        boolean telnet = TelnetPropertiesFactory.create(groupId) != null;
        if (!ssh && !telnet) {
            return ConnectionType.none;
        }
        // Both give both_ssh_telnet, SSH alone gives ssh, Telnet alone gives telnet; a missing
        // group falls into none above.
        return ssh ? (telnet ? ConnectionType.both_ssh_telnet : ConnectionType.ssh) : ConnectionType.telnet;
    }
}
