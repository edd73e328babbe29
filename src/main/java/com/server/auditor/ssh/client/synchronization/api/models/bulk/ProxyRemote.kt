/*
 * Mirrors one proxy record of a bulk sync payload, keyed by SerializedName.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk

import com.google.gson.annotations.SerializedName

/**
 * The linked identity arrives as an id, not as a nested object.
 */
data class ProxyRemote(
        @SerializedName("type") val type: String?,
        @SerializedName("hostname") val hostname: String?,
        @SerializedName("port") val port: Int?,
        @SerializedName("identity") val identityId: Long?,
        @SerializedName("id") val id: Long?,
        @SerializedName("updated_at") val updatedAt: String?,
        @SerializedName("is_shared") val isShared: Boolean?,
)
