/*
 * Pairs a proxy's stored id, which setId can change later, with the identity it logs in with,
 * which is fixed at construction; it is Serializable so it can travel inside SshProperties.
 */
package com.server.auditor.ssh.client.models;

import java.io.Serializable;

/**
 * The proxy a host's SSH settings connect through: the stored proxy's id and the identity it logs
 * in with.
 */
public class Proxy implements Serializable {

    private Long id;
    private final Identity identity;

    public Proxy(Long id, Identity identity) {
        this.id = id;
        this.identity = identity;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Identity getIdentity() {
        return identity;
    }
}
