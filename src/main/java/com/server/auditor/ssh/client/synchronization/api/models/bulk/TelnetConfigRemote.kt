/*
 * Gson model of a Telnet settings record in bulk sync JSON, with each property bound to its
 * snake_case key through @SerializedName.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk

import com.google.gson.annotations.SerializedName

/**
 * All properties are nullable, so absent keys come through as null. The identity key carries only
 * a Long id, and updated_at is read into time as an unparsed String.
 */
data class TelnetConfigRemote(
    @SerializedName("color_scheme")
    val colorScheme: String?,
    @SerializedName("port")
    val port: Int?,
    @SerializedName("font_size")
    val fontSize: Int?,
    @SerializedName("charset")
    val charset: String?,
    @SerializedName("cursor_blink")
    val cursorBlink: Boolean?,
    @SerializedName("id")
    val id: Long?,
    @SerializedName("identity")
    val identityId: Long?,
    @SerializedName("updated_at")
    val time: String?,
    @SerializedName("is_shared")
    val isShared: Boolean?
)
