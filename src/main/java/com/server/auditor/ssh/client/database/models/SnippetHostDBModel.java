/*
 * Reads one snippet-host link from a Cursor and writes it back as ContentValues with the same two
 * id columns. Both ids can be changed through setters, so a caller can point the link at other
 * snippet or host rows before writing it again. A NULL column loads as null.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A row of the snippet-host links: a snippet bound to a host.
 */
public class SnippetHostDBModel extends SyncableModel {

    private Long snippetId;
    private Long hostId;

    public SnippetHostDBModel(Cursor cursor) {
        super(cursor);
        snippetId = getLong(cursor, "snippet_id");
        hostId = getLong(cursor, "host_id");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("snippet_id", snippetId);
        values.put("host_id", hostId);
        return values;
    }

    public Long getSnippetId() {
        return snippetId;
    }

    public void setSnippetId(Long snippetId) {
        this.snippetId = snippetId;
    }

    public Long getHostId() {
        return hostId;
    }

    public void setHostId(Long hostId) {
        this.hostId = hostId;
    }
}
