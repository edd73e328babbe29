/*
 * Base of every synced row model: it holds the sync columns shared by all tables and the Cursor
 * helpers subclasses use to read their own columns. A subclass's Cursor constructor calls
 * super(cursor) first to load these fields. Its toContentValues starts from
 * super.toContentValues() and adds its own columns. The empty constructor is for models built from
 * app objects: local id 0, no server id, no update time, not shared and status 0.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

/**
 * A row of a synced table: its local id, its id on the server (null until the server knows it),
 * the server's update time, the shared flag and the sync status, which says what the next sync
 * sends (0 changed here, 1 as on the server, 2 deleted here).
 */
public abstract class SyncableModel implements Serializable {

    private long idInDatabase;
    private Long idOnServer;
    private String updatedAtTime;
    private boolean shared;
    private int status;

    protected SyncableModel() {
    }

    protected SyncableModel(Cursor cursor) {
        // A missing column makes getColumnIndexOrThrow throw IllegalArgumentException, so every
        // query must select all five sync columns.
        idInDatabase = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        idOnServer = getLong(cursor, "id_on_server");
        updatedAtTime = getString(cursor, "datetime");
        shared = cursor.getInt(cursor.getColumnIndexOrThrow("is_shared")) != 0;
        status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
    }

    /**
     * The row's columns; the local id is left out, the database gives it.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id_on_server", idOnServer);
        values.put("datetime", updatedAtTime);
        values.put("is_shared", shared);
        values.put("status", status);
        return values;
    }

    public long getIdInDatabase() {
        return idInDatabase;
    }

    public void setIdInDatabase(long idInDatabase) {
        this.idInDatabase = idInDatabase;
    }

    public Long getIdOnServer() {
        return idOnServer;
    }

    public void setIdOnServer(Long idOnServer) {
        this.idOnServer = idOnServer;
    }

    public String getUpdatedAtTime() {
        return updatedAtTime;
    }

    public void setUpdatedAtTime(String updatedAtTime) {
        this.updatedAtTime = updatedAtTime;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    protected static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    protected static Long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        // isNull is checked first so a NULL column comes back as null instead of 0; the Integer
        // and Boolean helpers below follow the same rule.
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

    protected static Integer getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }

    protected static Boolean getBoolean(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        // Any non-zero integer reads as true, so 2 and -1 both give true; only 0 gives false.
        return cursor.isNull(index) ? null : cursor.getInt(index) != 0;
    }
}
