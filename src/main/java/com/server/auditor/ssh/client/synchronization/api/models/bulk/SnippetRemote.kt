/*
 * Mirrors one snippet record of a bulk sync payload, with each property bound to its JSON key by
 * SerializedName.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk

import com.google.gson.annotations.SerializedName

/**
 * The "script" key fills expression.
 */
data class SnippetRemote(
        @SerializedName("label") val label: String?,
        @SerializedName("script") val expression: String?,
        @SerializedName("auto_close") val autoClose: Boolean?,
        @SerializedName("id") val id: Long?,
        @SerializedName("updated_at") val updatedAt: String?,
        @SerializedName("is_shared") val isShared: Boolean?,
)
