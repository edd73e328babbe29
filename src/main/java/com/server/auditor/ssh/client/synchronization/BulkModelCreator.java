/*
 * Assembles the bulk upload by walking each synced table once and passing the results positionally
 * into the BulkModel constructor. set() does the per-table work: it wraps the table in a
 * BulkApiAdapter and returns the changed items for the constructor. As side effects, it appends
 * those same items to items and records non-empty deleted id lists under the set's name. After
 * every set is built, getBulkModel may run encryption over items, which are the same objects
 * handed to the model. Both fields are filled only by set() and never cleared.
 */
package com.server.auditor.ssh.client.synchronization;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.encryption.EncryptionHelper;
import com.server.auditor.ssh.client.encryption.HistoryCommandDecryptor;
import com.server.auditor.ssh.client.encryption.ModelDecryptor;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModel;
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.portknocking.PortKnockingBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.portknocking.PortKnockingBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.snippethost.SnippetHostBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.snippethost.SnippetHostBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigBulkRemote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import helpers.db.models.util.DbModelHelper;

/**
 * Builds the bulk upload from the local database: every set's changed rows and the server ids of
 * its deleted rows. Identities and keys go only while they are synced (a setting).
 */
public class BulkModelCreator {

    /**
     * Insertion order follows the order of the set() calls, which Java evaluates left to right as
     * constructor arguments; sets with no deletions are absent rather than empty.
     */
    private final Map<String, List<Long>> deleteSets = new LinkedHashMap<>();
    /**
     * Holds every changed item of every set, typed Object because each set has its own item type;
     * only the encryption pass reads it.
     */
    private final List<Object> items = new ArrayList<>();

    /**
     * With encrypt on, the fields marked with the crypt annotations go encrypted with the personal
     * keys (when this device holds them). lastSynced is the stored time of the last bulk sync.
     */
    public BulkModel getBulkModel(boolean encrypt, SAFactory factory, String lastSynced) {
        // Read once so the identity and key sets are either both included or both left out.
        boolean identities = SyncServiceHelper.isIdentitySynced();
        // The argument order is positional and must match the BulkModel constructor. When
        // identities are not synced, set() is never called for identities and keys, so neither
        // their changed rows nor their deletions are sent. deleteSets and lastSynced go in last,
        // and deleteSets is complete by then because every set() argument is evaluated before the
        // call.
        BulkModel model = new BulkModel(
                set("group_set", factory.getGroupDBAdapter(), GroupBulkLocal.BULK_CREATOR,
                        GroupBulkRemote.BULK_CREATOR, null),
                set("sshconfig_set", factory.getSshConfigDBAdapter(), SshConfigBulkLocal.BULK_CREATOR,
                        SshConfigBulkRemote.BULK_CREATOR, DbModelHelper::prepare),
                set("telnetconfig_set", factory.getTelnetConfigDBAdapter(), TelnetConfigBulkLocal.BULK_CREATOR,
                        TelnetConfigBulkRemote.BULK_CREATOR, DbModelHelper::prepare),
                set("host_set", factory.getHostDBAdapter(), HostBulkLocal.BULK_CREATOR,
                        HostBulkRemote.BULK_CREATOR, null),
                identities ? set("identity_set", factory.getIdentityDBAdapter(), IdentityBulkLocal.BULK_CREATOR,
                        IdentityBulkRemote.BULK_CREATOR, null) : Collections.emptyList(),
                identities ? set("sshkeycrypt_set", factory.getSshKeyDBAdapter(), SshKeyBulkLocal.BULK_CREATOR,
                        SshKeyBulkRemote.BULK_CREATOR, null) : Collections.emptyList(),
                set("tag_set", factory.getTagDBAdapter(), TagBulkLocal.BULK_CREATOR, TagBulkRemote.BULK_CREATOR, null),
                set("taghost_set", factory.getTagHostDBAdapter(), TagHostBulkLocal.BULK_CREATOR,
                        TagHostBulkRemote.BULK_CREATOR, DbModelHelper::prepare),
                set("snippet_set", factory.getSnippetDBAdapter(), SnippetBulkLocal.BULK_CREATOR,
                        SnippetBulkRemote.BULK_CREATOR, null),
                set("snippethost_set", factory.getSnippetHostDBAdapter(), SnippetHostBulkLocal.BULK_CREATOR,
                        SnippetHostBulkRemote.BULK_CREATOR, DbModelHelper::prepare),
                set("proxycommand_set", factory.getProxyDBAdapter(), ProxyBulkLocal.BULK_CREATOR,
                        ProxyBulkRemote.BULK_CREATOR, DbModelHelper::prepare),
                set("pfrule_set", factory.getPortForwardingDBAdapter(), RuleBulkLocal.BULK_CREATOR,
                        RuleBulkRemote.BULK_CREATOR, DbModelHelper::prepare),
                set("portknocking_set", factory.getPortKnockingDBAdapter(), PortKnockingBulkLocal.BULK_CREATOR,
                        PortKnockingBulkRemote.BULK_CREATOR, DbModelHelper::prepare),
                set("chainhost_set", factory.getChainHostsDBAdapter(), ChainHostBulkLocal.BULK_CREATOR,
                        ChainHostBulkRemote.BULK_CREATOR, DbModelHelper::prepare),
                set("knownhost_set", factory.getKnownHostsDBAdapter(), KnownHostBulkLocal.BULK_CREATOR,
                        KnownHostBulkRemote.BULK_CREATOR, null),
                deleteSets, lastSynced);
        // Encryption needs both the flag and all three personal keys; otherwise the items go as
        // read from the database.
        if (encrypt && holdsPersonalKeys()) {
            // One encryptor is built per call and reused for every item.
            ModelDecryptor encryptor = new ModelDecryptor(new HistoryCommandDecryptor(new EncryptionHelper()));
            for (Object item : items) {
                // items holds Objects, so the concrete class is passed explicitly.
                encryptor.save(item, item.getClass());
            }
        }
        // The returned model is the one built above, with its items encrypted in place when the
        // pass ran.
        return model;
    }

    // The keys that open (and make) the encrypted fields.
    static boolean holdsPersonalKeys() {
        // Any of the three keys missing gives false. BulkResponseHandler calls this too, to decide
        // whether to decrypt an answer.
        TermiusStorage storage = TermiusStorage.getInstance();
        return storage.getPersonalPublicKey() != null && storage.getPersonalPrivateKey() != null
                && storage.getPersonalEncryptionKey() != null;
    }

    // The creators of hosts, identities, keys, groups, tags, snippets and known hosts ready their
    // rows themselves (or have no links); the others are readied here.
    private <B, D extends SyncableModel> List<B> set(String name, DbAdapterAbstract<D> table,
                                                     BulkApiAdapter.BulkItemCreator<B, D> local,
                                                     BulkApiAdapter.BulkItemCreator<B, D> remote,
                                                     Consumer<D> preparer) {
        // A fresh adapter is made per table; nothing is shared between sets except the two fields.
        BulkApiAdapter<B, D> adapter = new BulkApiAdapter<>(table);
        // Both creators and the optional preparer go to the adapter, which returns the items in
        // the bulk form B.
        List<B> changed = adapter.getChangedItems(local, remote, preparer);
        // The items are added before returning, so the encryption pass later reaches every item
        // the model holds.
        items.addAll(changed);
        List<Long> deleted = adapter.getDeletedIds();
        // Example: a table whose deleted rows had server ids 5 and 8 adds its name mapped to [5,
        // 8]; a table with none adds nothing.
        if (!deleted.isEmpty()) {
            deleteSets.put(name, deleted);
        }
        return changed;
    }
}
