/*
 * Gson answer holding one primitive flag, so a missing is_team_member reads as false.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import com.google.gson.annotations.SerializedName;

/**
 * Whether the account that logs in belongs to a team.
 */
public class IsTeamMemberResponse {
    @SerializedName("is_team_member")
    private boolean mTeamMember;

    public boolean isTeamMember() {
        return mTeamMember;
    }
}
