/*
 * Applies a successful bulk answer to the local tables in dependency order: SSH keys, identities,
 * proxies, snippets, SSH and Telnet configs, groups, hosts, tags, then link tables, rules, knocks,
 * chains and known hosts. Each link becomes a local row id through local(), which only finds rows
 * written earlier in this pass or already stored, so the order matters. Every write goes through
 * put(), which picks the target row, adds the sync bookkeeping columns and may refuse to
 * overwrite. handleBulkResponse sets answersUpload and decryptor before write() runs, and the
 * other methods read them.
 */
package com.server.auditor.ssh.client.synchronization;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.encryption.EncryptionHelper;
import com.server.auditor.ssh.client.encryption.HistoryCommandDecryptor;
import com.server.auditor.ssh.client.encryption.ModelDecryptor;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsFragmentHelper;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData;
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupFullData;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostWithoutForeign;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityFullData;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleFullData;
import com.server.auditor.ssh.client.synchronization.api.models.portknocking.PortKnockingFullData;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyFullData;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetFullData;
import com.server.auditor.ssh.client.synchronization.api.models.snippethost.SnippetHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyFullData;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagFullData;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigFullData;
import com.server.auditor.ssh.client.synchronization.api.submodels.WithRecourseId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;
import timber.log.Timber;

/**
 * Writes the server's bulk answer into the local database. Each item goes over its row (the one
 * its "local_id" names, else the one with its server id) or into a new row, synced, with its links
 * turned into local ids; the encrypted fields are decrypted first. The answer to an upload carries
 * every row changed here; in an answer to a download, a row changed here keeps the change, which
 * the next upload sends. Then the items deleted on the server go, and the answer's time is stored
 * for the next sync.
 */
public class BulkResponseHandler {

    /**
     * Receives the answer's server time for the next sync.
     */
    private final SharedPreferences preferences;
    /**
     * All table adapters come from this one factory instance.
     */
    private final SAFactory factory = SAFactory.getInstance();
    /**
     * Assigned only when the personal keys are present; while it is null, decrypt() passes items
     * through unchanged.
     */
    private ModelDecryptor decryptor;
    /**
     * True when the request was a POST, that is, the answer to an upload; put() then overwrites
     * rows even if they changed here.
     */
    private boolean answersUpload;

    public BulkResponseHandler(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    // Returns the answer's status code.
    public int handleBulkResponse(String action, Response<?> response, Bundle bundle) {
        // The code is logged and returned whatever the outcome.
        Timber.d("%s answered %d", action, response.code());
        // A failed answer, or a body of another type, writes nothing and stores no sync time.
        if (response.isSuccessful() && response.body() instanceof BulkModelFullData) {
            BulkModelFullData data = (BulkModelFullData) response.body();
            // The raw request's method tells an upload from a download: POST is an upload, and
            // anything else, such as GET, is a download.
            answersUpload = "POST".equals(response.raw().request().method());
            if (BulkModelCreator.holdsPersonalKeys()) {
                // A new decryptor is made for each answer that arrives while the keys are held.
                decryptor = new ModelDecryptor(new HistoryCommandDecryptor(new EncryptionHelper()));
            }
            write(data);
            // The server's time has its ISO 'T' separator replaced by a space before it is stored,
            // and it is written only after every table write has run.
            preferences.edit().putString("Last Synced Time for bulk", data.getNow().replace('T', ' ')).apply();
            new HostGroupsFragmentHelper().refresh();
        }
        return response.code();
    }

    private void write(BulkModelFullData data) {
        // Keys come first because identities link to them by server id.
        for (SshKeyFullData key : list(data.getSshKeys())) {
            // Keys are written from their own full column set; no shared flag is passed, so
            // is_shared is stored as false.
            ContentValues values = decrypt(key).toContentValues();
            put(factory.getSshKeyDBAdapter(), key.getId(), key.getLocalId(), key.getUpdatedAt(), null, values);
        }
        for (IdentityFullData identity : list(data.getSshIdentities())) {
            decrypt(identity);
            ContentValues values = new ContentValues();
            values.put("title", identity.getLabel());
            values.put("username", identity.getUsername());
            values.put("password", identity.getPassword());
            // A missing or unknown key link stores null.
            values.put("ssh_key_id", local(factory.getSshKeyDBAdapter(), identity.getSshKeyId()));
            values.put("is_visible", identity.isVisible());
            // Identities and most rows below pass their own shared flag.
            put(factory.getIdentityDBAdapter(), identity.getId(), identity.getLocalId(),
                    identity.getUpdatedAt(), identity.getShared(), values);
        }
        for (ProxyFullData proxy : list(data.getProxies())) {
            decrypt(proxy);
            ContentValues values = new ContentValues();
            values.put("type", proxy.getType());
            values.put("host", proxy.getHostname());
            values.put("port", proxy.mPort == null ? 0 : proxy.mPort);
            // Proxies link identities, which are already written above.
            values.put("identity_id", local(factory.getIdentityDBAdapter(), proxy.getIdentityId()));
            put(factory.getProxyDBAdapter(), proxy.getId(), proxy.getLocalId(), proxy.getUpdatedAt(),
                    proxy.getShared(), values);
        }
        for (SnippetFullData snippet : list(data.getSnippets())) {
            decrypt(snippet);
            ContentValues values = new ContentValues();
            values.put("title", snippet.getLabel());
            values.put("expression", snippet.getExpression());
            values.put("close_after_run", snippet.getAutoClose());
            put(factory.getSnippetDBAdapter(), snippet.getId(), snippet.getLocalId(),
                    snippet.getUpdatedAt(), snippet.getShared(), values);
        }
        for (SshConfigFullData config : list(data.getSshConfigs())) {
            decrypt(config);
            ContentValues values = new ContentValues();
            values.put("color_scheme", config.getColorScheme());
            values.put("port", config.getPort());
            values.put("font_size", config.getFontSize());
            values.put("strict_check_host_key", config.isStrictHostKeyCheck());
            values.put("use_ssh_key", config.isUseSshKey());
            values.put("timeout", config.getTimeout());
            values.put("is_port_forwarding", config.isIsForwardPorts());
            values.put("keep_alive_packages", config.getKeepAlivePackages());
            values.put("charset", config.getCharset());
            values.put("is_cursor_blink", config.isCursorBlink());
            values.put("use_mosh", config.isUseMosh());
            values.put("mosh_server_command", config.mMoshServerCommand);
            // put() drops these identity links again when identities are not synced, keeping the
            // local value.
            values.put("identity_id", local(factory.getIdentityDBAdapter(), config.getIdentityId()));
            values.put("proxy_id", local(factory.getProxyDBAdapter(), config.getProxyId()));
            // The startup snippet link needs snippets, which are written just above.
            values.put("startup_snippet_id", local(factory.getSnippetDBAdapter(), config.getStartupSnippetId()));
            values.put("environment_variables", config.mEnvVariables);
            values.put("use_agent_forwarding", config.getUseAgentForwarding());
            put(factory.getSshConfigDBAdapter(), config.getId(), config.getLocalId(), config.getUpdatedAt(),
                    config.getShared(), values);
        }
        // Telnet configs are not run through decrypt().
        for (TelnetConfigFullData config : list(data.getTelnetConfigs())) {
            ContentValues values = new ContentValues();
            values.put("color_scheme", config.getColorScheme());
            values.put("port", config.getPort());
            values.put("font_size", config.getFontSize());
            values.put("charset", config.getCharset());
            values.put("is_cursor_blink", config.isCursorBlink());
            values.put("identity_id", local(factory.getIdentityDBAdapter(), config.getIdentityId()));
            put(factory.getTelnetConfigDBAdapter(), config.getId(), config.getLocalId(), config.getUpdatedAt(),
                    config.getShared(), values);
        }
        // Groups go after the configs they link and before the hosts that link them.
        writeGroups(list(data.getGroups()));
        for (HostFullData host : list(data.getHosts())) {
            decrypt(host);
            ContentValues values = new ContentValues();
            values.put("address", host.getAddress());
            values.put("title", host.getLabel());
            values.put("os_name", host.getOsName());
            values.put("icon", host.getIcon());
            // Hosts link configs and groups, all written earlier in this pass.
            values.put("ssh_config_id", local(factory.getSshConfigDBAdapter(), host.getSshConfig()));
            values.put("telnet_config_id", local(factory.getTelnetConfigDBAdapter(), host.getTelnetConfig()));
            values.put("group_id", local(factory.getGroupDBAdapter(), host.getGroup()));
            values.put("interaction_date", host.getInteractionDate());
            // Stored as a flag: true only when the type equals the legacy constant, and false for
            // any other value or null.
            values.put("backspace_type", HostWithoutForeign.LEGACY_BACKSPACE.equals(host.getBackspaceType()));
            put(factory.getHostDBAdapter(), host.getId(), host.getLocalId(), host.getUpdatedAt(),
                    host.getShared(), values);
        }
        for (TagFullData tag : list(data.getTags())) {
            ContentValues values = new ContentValues();
            // Decrypting after creating the empty values makes no difference, since the label is
            // read only afterwards.
            decrypt(tag);
            values.put("title", tag.getLabel());
            put(factory.getTagDBAdapter(), tag.getId(), tag.getLocalId(), tag.getUpdatedAt(), tag.getShared(), values);
        }
        for (TagHostFullData link : list(data.getTagHosts())) {
            ContentValues values = new ContentValues();
            // Tag links need both tags and hosts, so they come after both.
            values.put("tag_id", local(factory.getTagDBAdapter(), link.getTag()));
            values.put("host_id", local(factory.getHostDBAdapter(), link.getHost()));
            put(factory.getTagHostDBAdapter(), link.getId(), link.getLocalId(), link.getUpdatedAt(),
                    link.getShared(), values);
        }
        for (SnippetHostFullData link : list(data.getSnippetHosts())) {
            ContentValues values = new ContentValues();
            values.put("snippet_id", local(factory.getSnippetDBAdapter(), link.getSnippet()));
            values.put("host_id", local(factory.getHostDBAdapter(), link.getHost()));
            // Snippet links carry no shared flag, so they are stored as not shared; rules, knocks
            // and known hosts below do the same.
            put(factory.getSnippetHostDBAdapter(), link.getId(), link.getLocalId(), link.getUpdatedAt(),
                    null, values);
        }
        for (RuleFullData rule : list(data.getRules())) {
            decrypt(rule);
            ContentValues values = new ContentValues();
            values.put("type", rule.getType());
            values.put("bound_address", rule.getBoundAddress());
            values.put("local_port", rule.getLocalPort());
            values.put("remote_port", rule.getRemotePort());
            values.put("host", rule.getHost());
            // host_id is null when the rule's host is not stored locally.
            values.put("host_id", local(factory.getHostDBAdapter(), rule.getHostId()));
            values.put("label", rule.getLabel());
            put(factory.getPortForwardingDBAdapter(), rule.getId(), rule.getLocalId(), rule.getUpdatedAt(),
                    null, values);
        }
        for (PortKnockingFullData knocking : list(data.getKnockings())) {
            decrypt(knocking);
            ContentValues values = new ContentValues();
            values.put("title", knocking.getLabel());
            values.put("expression", knocking.getKnocking());
            values.put("host_id", local(factory.getHostDBAdapter(), knocking.getHost()));
            put(factory.getPortKnockingDBAdapter(), knocking.getId(), knocking.getLocalId(),
                    knocking.getUpdatedAt(), null, values);
        }
        for (ChainHostFullData chain : list(data.getChainHosts())) {
            List<String> hosts = new ArrayList<>();
            // Host server ids are mapped to local row ids and joined with commas, and hosts that
            // are not found are dropped. Example: hosts stored as rows 4 and 9 with an unknown one
            // between them give "4,9".
            for (WithRecourseId host : list(chain.getHosts())) {
                Long id = local(factory.getHostDBAdapter(), host);
                if (id != null) {
                    hosts.add(String.valueOf(id));
                }
            }
            ContentValues values = new ContentValues();
            values.put("ssh_config_id", local(factory.getSshConfigDBAdapter(), chain.getSshConfig()));
            // Without any found host, the column becomes an empty string.
            values.put("chaining_hosts", String.join(",", hosts));
            put(factory.getChainHostsDBAdapter(), chain.getId(), chain.getLocalId(), chain.getUpdatedAt(),
                    chain.getShared(), values);
        }
        for (KnownHostFullData knownHost : list(data.getKnownHosts())) {
            decrypt(knownHost);
            ContentValues values = new ContentValues();
            values.put("hostname", knownHost.getHostname());
            values.put("public_key", knownHost.getPublicKey());
            values.put("marker", knownHost.getMarker());
            values.put("comment", knownHost.getComment());
            put(factory.getKnownHostsDBAdapter(), knownHost.getId(), knownHost.getLocalId(),
                    knownHost.getUpdatedAt(), null, values);
        }
        // Deletions run only after every item has been written.
        Map<String, DbAdapterAbstract<?>> tables = tables(factory);
        for (Map.Entry<String, List<Long>> deleted : data.getDeletedSets().entrySet()) {
            // Set names this handler doesn't know are skipped.
            if (tables.containsKey(deleted.getKey())) {
                for (Long id : deleted.getValue()) {
                    // Each server id of a known set is removed from that set's table.
                    tables.get(deleted.getKey()).removeItemByRemoteId(id);
                }
            }
        }
    }

    // The parents are linked once every group of the answer is stored.
    private void writeGroups(List<GroupFullData> groups) {
        // Maps a group's server id to its parent's server id, which may be null, only for groups
        // that put() actually wrote.
        Map<Long, Long> parents = new HashMap<>();
        for (GroupFullData group : groups) {
            decrypt(group);
            ContentValues values = new ContentValues();
            values.put("title", group.getLabel());
            values.put("ssh_config_id", local(factory.getSshConfigDBAdapter(), group.getSshConfigId()));
            values.put("telnet_config_id", local(factory.getTelnetConfigDBAdapter(), group.getTelnetConfigId()));
            // A group that put() refuses keeps its local parent link untouched.
            if (put(factory.getGroupDBAdapter(), group.getId(), group.getLocalId(), group.getUpdatedAt(),
                    group.getShared(), values)) {
                // The int server id is widened to long to key the map.
                parents.put((long) group.getId(), group.parentGroupId());
            }
        }
        // Example: child 12 has parent 30, listed later in the answer; by now 30 has a row, so the
        // child's parent_group_id becomes that row's local id.
        for (Map.Entry<Long, Long> parent : parents.entrySet()) {
            SyncableModel parentRow = parent.getValue() == null ? null
                    : factory.getGroupDBAdapter().getItemByRemoteId(parent.getValue());
            ContentValues values = new ContentValues();
            // A null parent, or one not stored locally, clears the link.
            values.put("parent_group_id", parentRow == null ? null : parentRow.getIdInDatabase());
            factory.getGroupDBAdapter().putValues(
                    factory.getGroupDBAdapter().getItemByRemoteId(parent.getKey()).getIdInDatabase(), values);
        }
    }

    /**
     * Writes one item over its row or as a new row; false when a change made here keeps the row as
     * it is.
     */
    private boolean put(DbAdapterAbstract<?> table, int id, Long localId, String updatedAt, Boolean shared,
                        ContentValues values) {
        // The local id sent back by the server is tried first, so a row created here before it had
        // a server id is matched rather than duplicated.
        SyncableModel row = localId != null ? table.getItemByLocalId(localId) : null;
        if (row == null) {
            row = table.getItemByRemoteId(id);
            // Only a row found by server id, in a download answer, and not marked synced is
            // refused; rows matched by local id are always overwritten.
            if (row != null && !answersUpload && row.getStatus() != DbAdapterAbstract.STATUS_SYNCED) {
                // Example: a download answer for server id 7 whose local row is still unsynced
                // returns false and writes nothing, while the same item in an upload answer
                // overwrites the row.
                return false;
            }
        }
        // Checked for every item after the row is chosen, even for tables whose values have no
        // identity column.
        if (!SyncServiceHelper.isIdentitySynced()) {
            values.remove("identity_id"); // identities not synced: the local one stays
        }
        // Every written row is marked synced with the server's id, update time and shared flag,
        // and a null flag is stored as false.
        values.put("id_on_server", id);
        values.put("datetime", updatedAt);
        values.put("is_shared", Boolean.TRUE.equals(shared));
        values.put("status", DbAdapterAbstract.STATUS_SYNCED);
        // With no row found, the database id is null and the values go in as a new row.
        table.putValues(row == null ? null : row.getIdInDatabase(), values);
        return true;
    }

    /**
     * Returns its argument so a call can be chained, as the SSH keys do.
     */
    private <T> T decrypt(T item) {
        if (decryptor != null) {
            decryptor.decrypt(item, item.getClass());
        }
        return item;
    }

    /**
     * A null link, or a server id with no local row, gives null, which the callers store as an
     * empty link.
     */
    private static Long local(DbAdapterAbstract<?> table, WithRecourseId link) {
        SyncableModel row = link == null ? null : table.getItemByRemoteId(link.getId());
        return row == null ? null : row.getIdInDatabase();
    }

    /**
     * Lets every loop treat a list absent from the answer as empty.
     */
    private static <T> List<T> list(List<T> items) {
        return items == null ? Collections.emptyList() : items;
    }

    // The synced tables by the names of their sets.
    static Map<String, DbAdapterAbstract<?>> tables(SAFactory factory) {
        Map<String, DbAdapterAbstract<?>> tables = new HashMap<>();
        tables.put("group_set", factory.getGroupDBAdapter());
        tables.put("sshconfig_set", factory.getSshConfigDBAdapter());
        tables.put("telnetconfig_set", factory.getTelnetConfigDBAdapter());
        tables.put("host_set", factory.getHostDBAdapter());
        tables.put("identity_set", factory.getIdentityDBAdapter());
        tables.put("sshkeycrypt_set", factory.getSshKeyDBAdapter());
        tables.put("tag_set", factory.getTagDBAdapter());
        tables.put("taghost_set", factory.getTagHostDBAdapter());
        tables.put("snippet_set", factory.getSnippetDBAdapter());
        tables.put("snippethost_set", factory.getSnippetHostDBAdapter());
        tables.put("proxycommand_set", factory.getProxyDBAdapter());
        tables.put("pfrule_set", factory.getPortForwardingDBAdapter());
        tables.put("portknocking_set", factory.getPortKnockingDBAdapter());
        tables.put("chainhost_set", factory.getChainHostsDBAdapter());
        tables.put("knownhost_set", factory.getKnownHostsDBAdapter());
        return tables;
    }
}
