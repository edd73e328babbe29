/*
 * Extends the shared terminal settings with a port and an identity, both nullable. A copy gets its
 * own Identity built from the source's, or null when the source has none, so the two can be edited
 * apart.
 */
package com.server.auditor.ssh.client.models.properties;

import com.server.auditor.ssh.client.models.Identity;

/**
 * A host's or a group's Telnet settings.
 */
public class TelnetProperties extends ConnectionProperties {

    private Integer port;
    private Identity identity;

    public TelnetProperties() {
    }

    public TelnetProperties(TelnetProperties properties) {
        super(properties);
        port = properties.port;
        identity = properties.identity == null ? null : new Identity(properties.identity);
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public Identity getIdentity() {
        return identity;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }
}
