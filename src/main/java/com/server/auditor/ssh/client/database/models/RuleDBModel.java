/*
 * Reads one port-forwarding rule from a Cursor and writes it back as ContentValues with the same
 * columns. All fields but the host link are fixed once loaded; setHostId changes which host row
 * the rule points to before it is written again.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A row of the port-forwarding rules table.
 */
public class RuleDBModel extends SyncableModel {

    private final String type;
    private final String boundAddress;
    private final Integer localPort;
    private final Integer remotePort;
    private final String host;
    private Long hostId;
    private final String label;

    public RuleDBModel(Cursor cursor) {
        super(cursor);
        type = getString(cursor, "type");
        boundAddress = getString(cursor, "bound_address");
        // Both ports go through the nullable getInt helper, so a NULL column loads as null rather
        // than 0 and is written back as NULL.
        localPort = getInt(cursor, "local_port");
        remotePort = getInt(cursor, "remote_port");
        // The rule keeps a host string of its own besides the host_id link to a host row, and both
        // are stored.
        host = getString(cursor, "host");
        hostId = getLong(cursor, "host_id");
        label = getString(cursor, "label");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("type", type);
        values.put("bound_address", boundAddress);
        values.put("local_port", localPort);
        values.put("remote_port", remotePort);
        values.put("host", host);
        values.put("host_id", hostId);
        values.put("label", label);
        return values;
    }

    public String getType() {
        return type;
    }

    public String getBoundAddress() {
        return boundAddress;
    }

    public Integer getLocalPort() {
        return localPort;
    }

    public Integer getRemotePort() {
        return remotePort;
    }

    public String getHost() {
        return host;
    }

    public Long getHostId() {
        return hostId;
    }

    public void setHostId(Long hostId) {
        this.hostId = hostId;
    }

    public String getLabel() {
        return label;
    }
}
