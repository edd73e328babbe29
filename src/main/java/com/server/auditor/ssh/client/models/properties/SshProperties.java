package com.server.auditor.ssh.client.models.properties;

/**
 * A host's or a group's SSH settings; dbId is the id of the SSH config row they come from.
 */
public class SshProperties extends ConnectionProperties {

    private Long dbId;
    private Integer port;

    public SshProperties() {
    }

    public SshProperties(SshProperties properties) {
        super(properties);
        dbId = properties.dbId;
        port = properties.port;
    }

    public Long getDbId() {
        return dbId;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }
}
