/*
 * Each converter turns one stored row into the same remote bulk item the sync upload builds, or
 * into null when the server holds no copy. All of them share Remote, which checks the server id,
 * runs an optional preparer and calls a BULK_CREATOR. The subclasses only pick the creator and the
 * preparer. Rule, port-knocking and proxy rows pass through DbModelHelper.prepare first, while the
 * others go as stored. Callers must skip the nulls.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulk;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityBulk;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleBulk;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.portknocking.PortKnockingBulk;
import com.server.auditor.ssh.client.synchronization.api.models.portknocking.PortKnockingBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulk;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulk;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyBulk;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.tag.Tag;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagBulkRemote;

import java.util.function.Consumer;

import helpers.db.models.util.DbModelHelper;

/**
 * The stored items as the password change sends them back re-encrypted: the bulk sync's form
 * with the server's ids. An item the server doesn't hold yet has nothing there to re-encrypt.
 */
public final class ChangePasswordConverters {

    /**
     * The single method lets callers hold the converters of every table alike; it may return null.
     */
    public interface ConverterToApi<T, Ta> {
        Ta toApiModel(T item);
    }

    /**
     * Always uses the remote creator, since the server-id check leaves only rows the server knows.
     */
    private static class Remote<T extends SyncableModel, Ta> implements ConverterToApi<T, Ta> {
        private final BulkApiAdapter.BulkItemCreator<Ta, T> creator;
        /**
         * Null when the row needs no work before its item is made.
         */
        private final Consumer<T> preparer;

        Remote(BulkApiAdapter.BulkItemCreator<Ta, T> creator, Consumer<T> preparer) {
            this.creator = creator;
            this.preparer = preparer;
        }

        @Override
        public Ta toApiModel(T item) {
            // Example: a row saved offline with a null server id returns null here, before the
            // preparer can touch it.
            if (item.getIdOnServer() == null) {
                return null;
            }
            // The preparer works on the stored row itself before the creator reads it, just as
            // BulkApiAdapter.getChangedItems does.
            if (preparer != null) {
                preparer.accept(item);
            }
            // Exceptions from the creator or the preparer are not caught here, unlike the bulk
            // upload, which drops such rows.
            return creator.createItem(item);
        }
    }

    /**
     * SSH key rows go as stored, with no preparer.
     */
    public static final class SshKeyConverter extends Remote<SshKeyDBModel, SshKeyBulk> {
        public SshKeyConverter() { super(SshKeyBulkRemote.BULK_CREATOR, null); }
    }

    public static final class IdentityConverter extends Remote<IdentityDBModel, IdentityBulk> {
        public IdentityConverter() { super(IdentityBulkRemote.BULK_CREATOR, null); }
    }

    public static final class HostConverter extends Remote<HostDBModel, HostBulk> {
        public HostConverter() { super(HostBulkRemote.BULK_CREATOR, null); }
    }

    /**
     * Rule rows go through DbModelHelper.prepare before the creator reads them.
     */
    public static final class RuleConverter extends Remote<RuleDBModel, RuleBulk> {
        public RuleConverter() { super(RuleBulkRemote.BULK_CREATOR, DbModelHelper::prepare); }
    }

    public static final class GroupConverter extends Remote<GroupDBModel, GroupBulk> {
        public GroupConverter() { super(GroupBulkRemote.BULK_CREATOR, null); }
    }

    /**
     * Tags convert to the Tag model, not to a TagBulk type, since that is what TagBulkRemote's
     * creator makes.
     */
    public static final class TagConverter extends Remote<TagDBModel, Tag> {
        public TagConverter() { super(TagBulkRemote.BULK_CREATOR, null); }
    }

    public static final class SnippetConverter extends Remote<SnippetDBModel, SnippetBulk> {
        public SnippetConverter() { super(SnippetBulkRemote.BULK_CREATOR, null); }
    }

    /**
     * Port-knocking rows are prepared the same way as rules.
     */
    public static final class PortKnockingConverter extends Remote<PortKnockingDBModel, PortKnockingBulk> {
        public PortKnockingConverter() { super(PortKnockingBulkRemote.BULK_CREATOR, DbModelHelper::prepare); }
    }

    public static final class KnownHostConverter extends Remote<KnownHostsDBModel, KnownHostBulk> {
        public KnownHostConverter() { super(KnownHostBulkRemote.BULK_CREATOR, null); }
    }

    /**
     * Proxy rows also need DbModelHelper.prepare first.
     */
    public static final class ProxyConverter extends Remote<ProxyDBModel, ProxyBulk> {
        public ProxyConverter() { super(ProxyBulkRemote.BULK_CREATOR, DbModelHelper::prepare); }
    }
}
