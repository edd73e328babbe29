package com.server.auditor.ssh.client.synchronization.retrofit

import com.google.gson.annotations.SerializedName

/**
 * A new team on the trial, with the members to invite.
 */
data class CreateTeamTrialRequest(
    @SerializedName("team_name") val teamName: String,
    @SerializedName("invites") val invites: List<TeamMemberInvite>
)
