/*
 * Reads one proxy row from a Cursor and writes it back as ContentValues with the same columns.
 * Type, host and port are fixed once loaded; the identity link can be changed through
 * setIdentityId before writing.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A row of the proxies table.
 */
public class ProxyDBModel extends SyncableModel {

    private final String type;
    private final String host;
    private final int port;
    private Long identityId;

    public ProxyDBModel(Cursor cursor) {
        super(cursor);
        type = getString(cursor, "type");
        host = getString(cursor, "host");
        // Port is read as a plain int with no NULL check, unlike the identity link below, which
        // loads as null when the column is NULL.
        port = cursor.getInt(cursor.getColumnIndexOrThrow("port"));
        identityId = getLong(cursor, "identity_id");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("type", type);
        values.put("host", host);
        values.put("port", port);
        values.put("identity_id", identityId);
        return values;
    }

    public String getType() {
        return type;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public Long getIdentityId() {
        return identityId;
    }

    public void setIdentityId(Long identityId) {
        this.identityId = identityId;
    }
}
