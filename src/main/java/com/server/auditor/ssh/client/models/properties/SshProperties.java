/*
 * Extends the shared terminal settings with the config row id, port, identity and proxy, all
 * nullable. Connection carries it as Serializable inside its Parcel.
 */
package com.server.auditor.ssh.client.models.properties;

import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.Proxy;

/**
 * A host's or a group's SSH settings; dbId is the id of the SSH config row they come from. A copy has
 * its own identity.
 */
public class SshProperties extends ConnectionProperties {

    private Long dbId;
    private Integer port;
    private Identity identity;
    private Proxy proxy;

    public SshProperties() {
    }

    public SshProperties(SshProperties properties) {
        super(properties);
        dbId = properties.dbId;
        port = properties.port;
        // The identity is rebuilt through its copy constructor, so editing the copy's identity
        // leaves the source's alone; null stays null.
        identity = properties.identity == null ? null : new Identity(properties.identity);
        // Unlike the identity, the proxy is shared by reference, so a setId on it shows through
        // both copies.
        proxy = properties.proxy;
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

    public Identity getIdentity() {
        return identity;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public Proxy getProxy() {
        return proxy;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }
}
