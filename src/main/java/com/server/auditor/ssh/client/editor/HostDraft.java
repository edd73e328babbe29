/*
 * Mutable holder of host editor state, shared between loading a connection, restoring views and
 * saving. A hostId of -1 means the draft is not tied to an existing host, and the editor then
 * saves it with an add rather than an update.
 */
package com.server.auditor.ssh.client.editor;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import java.util.ArrayList;
import java.util.List;

public class HostDraft {
    public long hostId = -1;
    public String alias;
    public String hostname;
    public Boolean backspaceType;
    public SshProperties sshProperties;
    public TelnetProperties telnetProperties;
    public LocalProperties localProperties;
    public GroupDBModel group;
    public List<TagDBModel> tags = new ArrayList<>();
    public ChainingHost chainingHost;
    public String osModelName;
    public boolean shared = false;
}
