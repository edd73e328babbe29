package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A row of the connection history: which device made the connection.
 */
public class LastConnectionDbModel extends SyncableModel {

    private long deviceId;

    public LastConnectionDbModel(Cursor cursor) {
        super(cursor);
        deviceId = cursor.getLong(cursor.getColumnIndexOrThrow("device_id"));
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("device_id", deviceId);
        return values;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }
}
