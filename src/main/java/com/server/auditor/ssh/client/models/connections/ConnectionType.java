/*
 * The values Connection.getType picks from, based on the settings a connection holds.
 */
package com.server.auditor.ssh.client.models.connections;

/**
 * What a connection or a group's defaults connect by.
 */
public enum ConnectionType {
    ssh,
    telnet,
    both_ssh_telnet,
    local,
    none
}
