package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

/**
 * The profile with the team and the subscription, each null when the account has none.
 */
data class BulkAccountResponse(
    @SerializedName("account") val account: AccountResponse?,
    @SerializedName("team") val team: TeamResponse?,
    @SerializedName("subscription") val subscription: SubscriptionResponse?
)
