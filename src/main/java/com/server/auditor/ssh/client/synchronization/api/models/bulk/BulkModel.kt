package com.server.auditor.ssh.client.synchronization.api.models.bulk

import com.google.gson.annotations.SerializedName
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostBulk
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulk
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulk
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityBulk
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostBulk
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleBulk
import com.server.auditor.ssh.client.synchronization.api.models.portknocking.PortKnockingBulk
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulk
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulk
import com.server.auditor.ssh.client.synchronization.api.models.snippethost.SnippetHostBulk
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigBulk
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyBulk
import com.server.auditor.ssh.client.synchronization.api.models.tag.Tag
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostBulk
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigBulk

/**
 * The bulk upload: the items changed on this device, set by set (a new one under its local id, the
 * others under their server ids; a link to an item of the same upload as "<set>/<local id>"), the
 * server ids of the items deleted here, and the time of the last sync, after which the server
 * answers with every change.
 */
data class BulkModel(
    @SerializedName("group_set") val groups: List<GroupBulk>,
    @SerializedName("sshconfig_set") val sshConfigs: List<SshConfigBulk>,
    @SerializedName("telnetconfig_set") val telnetConfigs: List<TelnetConfigBulk>,
    @SerializedName("host_set") val hosts: List<HostBulk>,
    @SerializedName("identity_set") val sshIdentities: List<IdentityBulk>,
    @SerializedName("sshkeycrypt_set") val sshKeys: List<SshKeyBulk>,
    @SerializedName("tag_set") val tags: List<Tag>,
    @SerializedName("taghost_set") val tagHosts: List<TagHostBulk>,
    @SerializedName("snippet_set") val snippets: List<SnippetBulk>,
    @SerializedName("snippethost_set") val snippetHosts: List<SnippetHostBulk>,
    @SerializedName("proxycommand_set") val proxies: List<ProxyBulk>,
    @SerializedName("pfrule_set") val rules: List<RuleBulk>,
    @SerializedName("portknocking_set") val knockings: List<PortKnockingBulk>,
    @SerializedName("chainhost_set") val chainHosts: List<ChainHostBulk>,
    @SerializedName("knownhost_set") val knownHosts: List<KnownHostBulk>,
    @SerializedName("delete_sets") val deleteSets: Map<String, List<Long>>,
    @SerializedName("last_synced") val lastSynced: String?
)
