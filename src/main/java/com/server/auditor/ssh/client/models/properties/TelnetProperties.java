package com.server.auditor.ssh.client.models.properties;

/**
 * A host's or a group's Telnet settings.
 */
public class TelnetProperties extends ConnectionProperties {

    private Integer port;

    public TelnetProperties() {
    }

    public TelnetProperties(TelnetProperties properties) {
        super(properties);
        port = properties.port;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }
}
