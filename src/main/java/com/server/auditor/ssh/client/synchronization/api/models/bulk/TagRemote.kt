/*
 * Gson model of a tag in bulk sync JSON, carrying its label, id, unparsed updated_at string and
 * shared flag, all nullable.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk

import com.google.gson.annotations.SerializedName

data class TagRemote(
    @SerializedName("label")
    val label: String?,
    @SerializedName("id")
    val id: Long?,
    @SerializedName("updated_at")
    val updatedAt: String?,
    @SerializedName("is_shared")
    val isShared: Boolean?
)
