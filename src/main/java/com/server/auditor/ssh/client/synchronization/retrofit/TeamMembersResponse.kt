package com.server.auditor.ssh.client.synchronization.retrofit

import com.google.gson.annotations.SerializedName

/**
 * One page of the team's members and pending invites.
 */
data class TeamMembersResponse(
    @SerializedName("results") val results: List<TeamMemberInvite>
)
