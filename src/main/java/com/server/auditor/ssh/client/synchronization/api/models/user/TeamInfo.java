/*
 * A read-only view of team data parsed by Gson: member count, name, owner and slot count. No
 * constructor or setters are declared, so the values come only from deserialization, and the
 * Integer counts stay null when the JSON omits them.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TeamInfo {
    @Expose
    @SerializedName("members_count")
    private Integer mMembersCount;
    @Expose
    @SerializedName("name")
    private String mName;
    @Expose
    @SerializedName("owner")
    private String mOwner;
    @Expose
    @SerializedName("slots_count")
    private Integer mSlotsCount;

    public Integer getMembersCount() {
        return mMembersCount;
    }

    public String getName() {
        return mName;
    }

    public String getOwner() {
        return mOwner;
    }

    public Integer getSlotsCount() {
        return mSlotsCount;
    }

}
