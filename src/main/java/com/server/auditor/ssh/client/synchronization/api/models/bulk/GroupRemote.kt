/*
 * Maps a group record to and from JSON through Gson, pairing its snake_case keys with Kotlin
 * property names.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so a key missing from the JSON leaves its property null.
 */
data class GroupRemote(
    @SerializedName("id")
    val id: Long?,

    @SerializedName("ssh_config")
    val sshConfigId: Long?,

    @SerializedName("telnet_config")
    val telnetConfigId: Long?,

    @SerializedName("updated_at")
    val updatedAt: String?,

    @SerializedName("parent_group")
    val parentGroupId: Long?,

    @SerializedName("label")
    val label: String?,

    @SerializedName("is_shared")
    val isShared: Boolean?

)
