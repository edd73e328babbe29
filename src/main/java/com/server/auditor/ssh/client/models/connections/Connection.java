/*
 * Base of the connection models: holds a host, an alias and optional SSH, Telnet and local
 * settings, and derives the ConnectionType from which settings are present. The Parcel constructor
 * and writeToParcel must agree field for field so a subclass can be rebuilt from a Parcel. Only
 * the id and the OS icon type can change after construction.
 */
package com.server.auditor.ssh.client.models.connections;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.icons.os.OsModelType;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

/**
 * Something to connect to: an address and alias with the SSH, Telnet or local settings to use. The
 * id is the stored host's, -1 while there is none. It travels in a Parcel, its settings as
 * Serializable.
 */
public abstract class Connection implements Parcelable {

    /**
     * -1 marks a connection not yet stored; getHostId maps any id of 0 or below to null.
     */
    private long id = -1;
    private final String host;
    private final String alias;
    private final SshProperties sshProperties;
    private final TelnetProperties telnetProperties;
    private final LocalProperties localProperties;
    private OsModelType osModelType = OsModelType.none;
    private final Boolean backspaceType;

    protected Connection(String host, String alias, SshProperties sshProperties,
                         TelnetProperties telnetProperties, LocalProperties localProperties,
                         Boolean backspaceType) {
        this.host = host;
        this.alias = alias;
        this.sshProperties = sshProperties;
        this.telnetProperties = telnetProperties;
        this.localProperties = localProperties;
        this.backspaceType = backspaceType;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, host, alias, the three
     * settings, the OS type by name, then the nullable backspace flag. Changing either side alone
     * misreads every later field.
     */
    protected Connection(Parcel in) {
        id = in.readLong();
        host = in.readString();
        alias = in.readString();
        sshProperties = (SshProperties) in.readSerializable();
        telnetProperties = (TelnetProperties) in.readSerializable();
        localProperties = (LocalProperties) in.readSerializable();
        osModelType = OsModelType.fromName(in.readString());
        backspaceType = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(host);
        out.writeString(alias);
        out.writeSerializable(sshProperties);
        out.writeSerializable(telnetProperties);
        out.writeSerializable(localProperties);
        // The constant's name is what travels, and OsModelType.fromName maps it back; name() is
        // called here, so osModelType must not be null when the connection is parcelled.
        out.writeString(osModelType.name());
        out.writeValue(backspaceType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The stored host's id, null while the connection has none.
     */
    public Long getHostId() {
        // Example: id 42 gives 42, while the default -1 and also 0 give null.
        return id > 0 ? id : null;
    }

    public String getHost() {
        return host;
    }

    public String getAlias() {
        return alias;
    }

    public SshProperties getSshProperties() {
        return sshProperties;
    }

    public TelnetProperties getTelnetProperties() {
        return telnetProperties;
    }

    public LocalProperties getLocalProperties() {
        return localProperties;
    }

    // Empty settings when there are none, so that their defaults can be read.
    public SshProperties getSafeSshProperties() {
        return sshProperties != null ? sshProperties : new SshProperties();
    }

    public TelnetProperties getSafeTelnetProperties() {
        return telnetProperties != null ? telnetProperties : new TelnetProperties();
    }

    public OsModelType getOsModelType() {
        return osModelType;
    }

    public void setOsModelType(OsModelType osModelType) {
        this.osModelType = osModelType;
    }

    public Boolean getBackspaceType() {
        return backspaceType;
    }

    /**
     * Local settings win over everything else. Otherwise SSH with Telnet gives both_ssh_telnet,
     * either one alone gives ssh or telnet, and none set gives none. Example: SSH and Telnet set
     * with local null returns both_ssh_telnet, but all three set returns local.
     */
    public ConnectionType getType() {
        if (localProperties != null) {
            return ConnectionType.local;
        }
        if (sshProperties != null) {
            return telnetProperties != null ? ConnectionType.both_ssh_telnet : ConnectionType.ssh;
        }
        return telnetProperties != null ? ConnectionType.telnet : ConnectionType.none;
    }
}
