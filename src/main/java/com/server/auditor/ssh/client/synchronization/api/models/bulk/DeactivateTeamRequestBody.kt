package com.server.auditor.ssh.client.synchronization.api.models.bulk

import com.google.gson.annotations.SerializedName

/**
 * A team trial's shared data sent back decrypted as the owner's personal data, set by set.
 */
data class DeactivateTeamRequestBody(
    @SerializedName("group_set") val groups: List<GroupRemote>,
    @SerializedName("sshconfig_set") val sshConfigs: List<SshConfigRemote>,
    @SerializedName("telnetconfig_set") val telnetConfigs: List<TelnetConfigRemote>,
    @SerializedName("host_set") val hosts: List<HostRemote>,
    @SerializedName("identity_set") val sshIdentities: List<IdentityRemote>,
    @SerializedName("sshkeycrypt_set") val sshKeys: List<Any>,
    @SerializedName("tag_set") val tags: List<TagRemote>,
    @SerializedName("taghost_set") val tagHosts: List<Any>,
    @SerializedName("snippethost_set") val snippetHosts: List<Any>,
    @SerializedName("proxycommand_set") val proxies: List<ProxyRemote>,
    @SerializedName("snippet_set") val snippets: List<SnippetRemote>,
    @SerializedName("pfrule_set") val rules: List<Any>,
    @SerializedName("portknocking_set") val knockings: List<Any>,
    @SerializedName("chainhost_set") val chainHosts: List<Any>,
    @SerializedName("knownhost_set") val knownHosts: List<Any>
)
