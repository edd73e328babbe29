/*
 * Reads one port-knocking row from a Cursor and writes it back as ContentValues with the same
 * columns. Title and sequence are fixed once loaded. Only the host link and the inherited sync
 * fields can be changed through setters before the row is written again.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A row of the port knocking table: the knock sequence of a host.
 */
public class PortKnockingDBModel extends SyncableModel {

    private final String title;
    private final String expression;
    private Long hostId;

    public PortKnockingDBModel(Cursor cursor) {
        super(cursor);
        title = getString(cursor, "title");
        expression = getString(cursor, "expression");
        // NULL in the column loads as a null host link.
        hostId = getLong(cursor, "host_id");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("title", title);
        values.put("expression", expression);
        values.put("host_id", hostId);
        return values;
    }

    public String getTitle() {
        return title;
    }

    public String getExpression() {
        return expression;
    }

    public Long getHostId() {
        return hostId;
    }

    public void setHostId(Long hostId) {
        this.hostId = hostId;
    }
}
