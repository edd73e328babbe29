/*
 * Maps one tag-host link between a pair of ids, a Cursor and ContentValues with the same two
 * columns. A link built from ids starts with SyncableModel's defaults, local id 0 and status 0.
 * Both ids can be changed through setters before the link is written.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A row of the tag-host links: a tag set on a host.
 */
public class TagHostDBModel extends SyncableModel {

    private Long tagId;
    private Long hostId;

    public TagHostDBModel(Long tagId, Long hostId) {
        this.tagId = tagId;
        this.hostId = hostId;
    }

    public TagHostDBModel(Cursor cursor) {
        super(cursor);
        tagId = getLong(cursor, "tag_id");
        hostId = getLong(cursor, "host_id");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("tag_id", tagId);
        values.put("host_id", hostId);
        return values;
    }

    public Long getTagId() {
        return tagId;
    }

    public void setTagId(Long tagId) {
        this.tagId = tagId;
    }

    public Long getHostId() {
        return hostId;
    }

    public void setHostId(Long hostId) {
        this.hostId = hostId;
    }
}
