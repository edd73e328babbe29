/*
 * Extends Connection with a group, a last interaction text and a shared flag, and carries them
 * through a Parcel after Connection's own fields. One constructor takes plain fields, one also
 * resolves an OS name through OsModelType.fromName, and one starts from a stored HostDBModel,
 * taking its id, OS type, interaction date and shared flag too. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.server.auditor.ssh.client.models;

import android.text.TextUtils;
import android.os.Parcel;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.icons.os.OsModelType;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

/**
 * A host as the app shows and edits it: a connection with its group, its last interaction and
 * its shared flag.
 */
public class Host extends Connection {

    private GroupDBModel group;
    /**
     * Set only from a stored model or a Parcel, and null for hosts built from plain fields.
     */
    private String interactionDate;
    /**
     * False unless the host came from a stored model or a Parcel.
     */
    private boolean shared;

    public Host(String host, String alias, SshProperties sshProperties,
                TelnetProperties telnetProperties, LocalProperties localProperties,
                GroupDBModel group, Boolean backspaceType) {
        super(host, alias, sshProperties, telnetProperties, localProperties, backspaceType);
        // Hosts built here have no id, interaction date or shared flag.
        this.group = group;
    }

    /**
     * An unknown system name gives OsModelType.none.
     */
    public Host(String host, String alias, SshProperties sshProperties,
                TelnetProperties telnetProperties, LocalProperties localProperties,
                GroupDBModel group, String osModelName, Boolean backspaceType) {
        this(host, alias, sshProperties, telnetProperties, localProperties, group, backspaceType);
        setOsModelType(OsModelType.fromName(osModelName));
    }

    /**
     * A stored host with its group and configs.
     */
    public Host(HostDBModel model, GroupDBModel group, SshProperties sshProperties,
                TelnetProperties telnetProperties, LocalProperties localProperties) {
        // The stored title becomes the alias and the address becomes the host.
        this(model.getAddress(), model.getTitle(), sshProperties, telnetProperties, localProperties, group,
                model.getBackspaceType());
        setId(model.getIdInDatabase());
        setOsModelType(model.getOsModelType());
        interactionDate = model.getInteractionDate();
        shared = model.isShared();
    }

    // A host's row shows its alias, or its address when it has none.
    public String getHeaderText() {
        return TextUtils.isEmpty(getAlias()) ? getHost() : getAlias();
    }

    protected Host(Parcel in) {
        // Connection's fields are read first, matching the order in which writeToParcel writes
        // them.
        super(in);
        // The group travels as a Serializable, so GroupDBModel has to stay serializable.
        group = (GroupDBModel) in.readSerializable();
        interactionDate = in.readString();
        // The flag arrives as 1 or 0, as writeToParcel writes it.
        shared = in.readInt() != 0;
    }

    public static final Creator<Host> CREATOR = new Creator<Host>() {
        @Override
        public Host createFromParcel(Parcel in) {
            return new Host(in);
        }

        @Override
        public Host[] newArray(int size) {
            return new Host[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The parent's fields are written first, then this class's in the order the Parcel
        // constructor reads them.
        super.writeToParcel(out, flags);
        out.writeSerializable(group);
        out.writeString(interactionDate);
        out.writeInt(shared ? 1 : 0);
    }

    public GroupDBModel getGroup() {
        return group;
    }

    public void setGroup(GroupDBModel group) {
        this.group = group;
    }

    public String getInteractionDate() {
        return interactionDate;
    }

    public boolean isShared() {
        return shared;
    }
}
