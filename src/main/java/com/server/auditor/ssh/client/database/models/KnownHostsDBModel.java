/*
 * Reads one known-hosts row from a Cursor and writes it back as ContentValues under the same
 * column names. The only constructor takes a Cursor and every field is final, so a loaded row can
 * only be written back unchanged. The exception is the sync fields, which SyncableModel lets a
 * caller set.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A row of the known hosts table: a server's public key as it was accepted.
 */
public class KnownHostsDBModel extends SyncableModel {

    private final String hostname;
    private final String publicKey;
    private final String marker;
    private final String comment;

    public KnownHostsDBModel(Cursor cursor) {
        super(cursor);
        hostname = getString(cursor, "hostname");
        publicKey = getString(cursor, "public_key");
        marker = getString(cursor, "marker");
        comment = getString(cursor, "comment");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("hostname", hostname);
        values.put("public_key", publicKey);
        values.put("marker", marker);
        values.put("comment", comment);
        return values;
    }

    public String getHostname() {
        return hostname;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getMarker() {
        return marker;
    }

    public String getComment() {
        return comment;
    }
}
