/*
 * Gson target for a full tag record, adding the server id and a local id. It reformats the stored
 * update time into local time.
 */
package com.server.auditor.ssh.client.synchronization.api.models.tag;

import android.text.format.Time;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;

public class TagFullData extends Tag implements CryptoErrorInterface {
    @Expose @SerializedName("id") private int mId;
    @Expose @SerializedName("local_id") private Long mLocalId;

    @Override
    public int getId() {
        return mId;
    }

    public Long getLocalId() {
        return mLocalId;
    }

    /**
     * Parses updated_at as RFC 3339 in UTC, shifts it to the device's current time zone and
     * formats it as year-month-day hours:minutes:seconds. For example, 10:00:00Z on a device at
     * UTC+2 comes out as 12:00:00.
     */
    public String getUpdatedAt() {
        Time time = new Time("UTC+0:00");
        time.parse3339(mUpdatedAt);
        time.switchTimezone(Time.getCurrentTimezone());
        return time.format("%Y-%m-%d %H:%M:%S");
    }

    public void setLocalId(Long localId) {
        mLocalId = localId;
    }
}
