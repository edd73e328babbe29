/*
 * Mirrors one identity record of a bulk sync payload, with each property bound to its JSON key by
 * SerializedName.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk

import com.google.gson.annotations.SerializedName

/**
 * The SSH key arrives only as an id, and the "updated_at" key fills date.
 */
data class IdentityRemote(
        @SerializedName("username") val username: String?,
        @SerializedName("label") val label: String?,
        @SerializedName("password") val password: String?,
        @SerializedName("ssh_key") val sshKeyId: Long?,
        @SerializedName("id") val id: Long?,
        @SerializedName("updated_at") val date: String?,
        @SerializedName("is_visible") val isVisible: Boolean?,
        @SerializedName("is_shared") val isShared: Boolean?,
)
