/*
 * Holds the jump host list for one SSH config id. The no-argument form starts with an empty list
 * and a null id, as an import uses for a host with no jump hosts.
 */
package com.server.auditor.ssh.client.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The jump hosts an SSH config connects through, in the order they are passed.
 */
public class ChainingHost {

    private Long sshConfigId;
    /**
     * The getter returns this list itself, so changes made through it change this object.
     */
    private List<Host> hostList = new ArrayList<>();

    public ChainingHost() {
    }

    public ChainingHost(Long sshConfigId, List<Host> hostList) {
        this.sshConfigId = sshConfigId;
        // The given list is kept as is, not copied.
        this.hostList = hostList;
    }

    public Long getSshConfigId() {
        return sshConfigId;
    }

    public void setSshConfigId(Long sshConfigId) {
        this.sshConfigId = sshConfigId;
    }

    public List<Host> getHostList() {
        return hostList;
    }

    public void setHostList(List<Host> hostList) {
        this.hostList = hostList;
    }
}
