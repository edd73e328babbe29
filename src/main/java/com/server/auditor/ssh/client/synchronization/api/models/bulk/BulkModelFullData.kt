package com.server.auditor.ssh.client.synchronization.api.models.bulk

import com.google.gson.annotations.SerializedName
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostFullData
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupFullData
import com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityFullData
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostFullData
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleFullData
import com.server.auditor.ssh.client.synchronization.api.models.portknocking.PortKnockingFullData
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyFullData
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetFullData
import com.server.auditor.ssh.client.synchronization.api.models.snippethost.SnippetHostFullData
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigFullData
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyFullData
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagFullData
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostFullData
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigFullData

/**
 * The server's bulk answer: every item changed after the time asked about, set by set (an item of
 * this device's upload names its row by "local_id"), the server ids of the items deleted since, and
 * the server's time of the answer, which the next sync asks from.
 */
data class BulkModelFullData(
    @SerializedName("group_set") val groups: List<GroupFullData>,
    @SerializedName("sshconfig_set") val sshConfigs: List<SshConfigFullData>,
    @SerializedName("telnetconfig_set") val telnetConfigs: List<TelnetConfigFullData>,
    @SerializedName("host_set") val hosts: List<HostFullData>,
    @SerializedName("identity_set") val sshIdentities: List<IdentityFullData>,
    @SerializedName("sshkeycrypt_set") val sshKeys: List<SshKeyFullData>,
    @SerializedName("tag_set") val tags: List<TagFullData>,
    @SerializedName("taghost_set") val tagHosts: List<TagHostFullData>,
    @SerializedName("snippet_set") val snippets: List<SnippetFullData>,
    @SerializedName("snippethost_set") val snippetHosts: List<SnippetHostFullData>,
    @SerializedName("proxycommand_set") val proxies: List<ProxyFullData>,
    @SerializedName("pfrule_set") val rules: List<RuleFullData>,
    @SerializedName("portknocking_set") val knockings: List<PortKnockingFullData>,
    @SerializedName("chainhost_set") val chainHosts: List<ChainHostFullData>,
    @SerializedName("knownhost_set") val knownHosts: List<KnownHostFullData>,
    @SerializedName("deleted_sets") val deletedSets: Map<String, List<Long>>,
    @SerializedName("now") val now: String
)
