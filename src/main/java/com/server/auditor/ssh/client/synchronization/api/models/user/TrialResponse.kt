/*
 * Gson maps is_active, valid_until and created_at here, and both dates stay raw strings.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

data class TrialResponse (@SerializedName("is_active") val isActive: Boolean,
                          @SerializedName("valid_until") val validUntil: String,
                          @SerializedName("created_at") val createdAt: String
)
