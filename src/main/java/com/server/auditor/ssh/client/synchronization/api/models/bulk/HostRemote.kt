/*
 * Mirrors one host record of a bulk sync payload, with each property bound to its JSON key by
 * SerializedName.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk

import com.google.gson.annotations.SerializedName

/**
 * The related configs and the group arrive as numeric ids, timestamps stay unparsed strings, and
 * every property is nullable, so an absent key reads as null.
 */
data class HostRemote(
        @SerializedName("address") val address: String?,
        @SerializedName("label") val label: String?,
        @SerializedName("os_name") val osName: String?,
        @SerializedName("icon") val icon: String?,
        @SerializedName("ssh_config") val sshConfigId: Long?,
        @SerializedName("telnet_config") val telnetConfigId: Long?,
        @SerializedName("group") val groupId: Long?,
        @SerializedName("id") val id: Long?,
        @SerializedName("updated_at") val updateTime: String?,
        @SerializedName("interaction_date") val interactionDate: String?,
        @SerializedName("backspace") val backspaceType: String?,
        @SerializedName("is_shared") val isShared: Boolean?
)
