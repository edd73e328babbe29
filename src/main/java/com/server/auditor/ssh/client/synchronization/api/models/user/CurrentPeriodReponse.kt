package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

/**
 * The paid period the account is in, as the server's date strings.
 */
data class CurrentPeriodReponse(
    @SerializedName("from") val from: String,
    @SerializedName("until") val until: String
)
