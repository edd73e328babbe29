/*
 * Describes one SSH settings record as Gson reads and writes it in bulk sync JSON, with each
 * property bound to its snake_case key through @SerializedName. Linked records appear only as Long
 * ids, and updated_at stays a raw String.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the payload leaves its property null. Several
 * Kotlin names differ from their keys (use_mosh becomes isUseMosh, proxycommand becomes proxyId,
 * updated_at becomes time), so renaming a property keeps the JSON the same, while editing an
 * annotation string changes the key Gson reads and writes.
 */
data class SshConfigRemote(
    @SerializedName("color_scheme")
    val colorScheme: String?,
    @SerializedName("port")
    val port: Int?,
    @SerializedName("font_size")
    val fontSize: Int?,
    @SerializedName("strict_host_key_check")
    val strictHostKeyCheck: Boolean?,
    @SerializedName("use_ssh_key")
    val useSshKey: Boolean?,
    @SerializedName("timeout")
    val timeout: Int?,
    @SerializedName("is_forward_ports")
    val isForwardPorts: Boolean?,
    @SerializedName("keep_alive_packages")
    val keepAlivePackages: Int?,
    @SerializedName("charset")
    val charset: String?,
    @SerializedName("cursor_blink")
    val cursorBlink: Boolean?,
    @SerializedName("use_mosh")
    val isUseMosh: Boolean?,
    @SerializedName("mosh_server_command")
    val moshServerCommand: String?,
    @SerializedName("identity")
    val identityId: Long?,
    @SerializedName("proxycommand")
    val proxyId: Long?,
    @SerializedName("startup_snippet")
    val snippetId: Long?,
    @SerializedName("id")
    val id: Long?,
    @SerializedName("updated_at")
    val time: String?,
    @SerializedName("env_variables")
    val envVariables: String?,
    @SerializedName("agent_forwarding")
    val isUseAgentForwarding: Boolean?,
    @SerializedName("is_shared")
    val isShared: Boolean?
)
