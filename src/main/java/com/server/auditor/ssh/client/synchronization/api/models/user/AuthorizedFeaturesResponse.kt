package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

/**
 * Features the server turns on for the account; a null flag leaves the stored one as it is.
 */
data class AuthorizedFeaturesResponse(
    @SerializedName("show_create_team_promotions") val showCreateTeamPromotions: Boolean?
)
