/*
 * Gson fills this from a JSON object. The "login" key goes into githubLogin, and valid_until and
 * created_at stay unparsed strings.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

data class StudentResponse (@SerializedName("is_active") val isActive: Boolean,
                            @SerializedName("valid_until") val validUntil: String,
                            @SerializedName("created_at") val createdAt: String,
                            @SerializedName("login") val githubLogin: String
)
