/*
 * Maps one connection-history row between a HistoryApiModel, a Cursor and ContentValues. A model
 * made from the API record gets address, title and time from it, but its device id stays 0 until
 * setDeviceId is called. That call must come before toContentValues if the written row is to name
 * its device.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryApiModel;

/**
 * A row of the connection history: the host connected to, when, and which device made the
 * connection.
 */
public class LastConnectionDbModel extends SyncableModel {

    private final String address;
    private final String title;
    private final String createdAt;
    private long deviceId;

    public LastConnectionDbModel(HistoryApiModel history) {
        address = history.getAddress();
        // The record's label is stored as the row's title.
        title = history.getLabel();
        createdAt = history.getCreatedAt();
    }

    public LastConnectionDbModel(Cursor cursor) {
        super(cursor);
        address = getString(cursor, "address");
        title = getString(cursor, "title");
        createdAt = getString(cursor, "created_at");
        // Read as a plain long, unlike the nullable id columns read through getLong of
        // SyncableModel.
        deviceId = cursor.getLong(cursor.getColumnIndexOrThrow("device_id"));
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("address", address);
        values.put("title", title);
        values.put("created_at", createdAt);
        values.put("device_id", deviceId);
        return values;
    }

    public String getAddress() {
        return address;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }
}
