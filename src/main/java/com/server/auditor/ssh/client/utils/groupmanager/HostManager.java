/*
 * Keeps a host row in step with the rows it points to: SSH and Telnet configs with their
 * identities, a local config, tag links and the SSH config's chain of jump hosts. Config rows are
 * written before the host row, because the host model holds their ids; tags and chains come after
 * it, since they need the host's or the SSH config's id. Only saveHost starts a full sync itself.
 * findHostsToMove only reads.
 */
package com.server.auditor.ssh.client.utils.groupmanager;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsFragmentHelper;
import com.server.auditor.ssh.client.fragments.hostngroups.SharedGroupData;
import com.server.auditor.ssh.client.icons.os.OsModelType;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.adapters.TagApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.TagHostApiAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Saves, updates and deletes hosts with their SSH, Telnet and local configs, tags and chains of
 * jump hosts; each change is marked for the next sync.
 */
public class HostManager {

    /**
     * Both adapters come from SAFactory when the manager is built and are open to subclasses.
     */
    protected final HostsDBAdapter hostsDBAdapter;
    protected final GroupDBAdapter groupDBAdapter;
    /**
     * Used only by saveHost, to start a full sync after a new host is stored.
     */
    private final SyncServiceHelper syncHelper;

    public HostManager() {
        this(SAFactory.getInstance().getSyncManager());
    }

    public HostManager(SyncServiceHelper syncHelper) {
        this.syncHelper = syncHelper;
        hostsDBAdapter = SAFactory.getInstance().getHostDBAdapter();
        groupDBAdapter = SAFactory.getInstance().getGroupDBAdapter();
    }

    /**
     * Stores a new host and starts a sync; returns the host's local id.
     */
    public long saveHost(Host host, ChainingHost chainingHost, List<TagDBModel> tags) {
        Long sshConfigId = SshConfigSync.create(host.getSshProperties());
        Long telnetConfigId = TelnetConfigSync.create(host.getTelnetProperties());
        Long localConfigId = LocalConfigSync.save(null, host.getLocalProperties());
        long hostId = SAFactory.getInstance().getHostsApiAdapter()
                .postItem(new HostDBModel(host, sshConfigId, telnetConfigId, localConfigId));
        saveTags(hostId, tags);
        // Without SSH properties sshConfigId is null and saveChain stores no chain, even when one
        // is given.
        saveChain(sshConfigId, chainingHost);
        // Runs after every row is written, so the sync sees the host together with its tags and
        // chain.
        syncHelper.startFullSync();
        return hostId;
    }

    /**
     * Writes the host over the stored one, keeping what only the stored one knows (its server id
     * and time, last interaction, shared flag unless it moves to another group, whose flag it then
     * takes, and system when none is given). A null chain leaves the stored chain. False when the host is no longer stored.
     */
    public boolean updateHostInDatabase(long hostId, Host host, ChainingHost chainingHost,
                                        List<TagDBModel> tags) {
        HostDBModel stored = hostsDBAdapter.getItemByLocalId(hostId);
        if (stored == null) {
            return false;
        }
        // When SSH properties were dropped, updateSshConfig removes the stored config, and with it
        // its chain and identity, and gives null here.
        Long sshConfigId = updateSshConfig(stored.getSshConfigId(), host.getSshProperties());
        Long telnetConfigId = updateTelnetConfig(stored.getTelnetConfigId(), host.getTelnetProperties());
        Long localConfigId = LocalConfigSync.save(stored.getLocalConfigId(), host.getLocalProperties());
        if (host.getOsModelType() == OsModelType.none) {
            host.setOsModelType(stored.getOsModelType());
        }
        HostDBModel model = new HostDBModel(host, sshConfigId, telnetConfigId, localConfigId);
        model.setIdInDatabase(hostId);
        model.setIdOnServer(stored.getIdOnServer());
        model.setUpdatedAtTime(stored.getUpdatedAtTime());
        model.setInteractionDate(stored.getInteractionDate());
        // Objects.equals also covers null group ids. Example: stored in group 4 and shared, moved
        // to an unshared group 7, the host becomes unshared; left in group 4, it stays shared.
        boolean moved = !Objects.equals(model.getGroupId(), stored.getGroupId());
        model.setShared(moved ? host.getGroup() != null && host.getGroup().isShared() : stored.isShared());
        SAFactory.getInstance().getHostsApiAdapter().putItem(model);
        saveTags(hostId, tags);
        saveChain(sshConfigId, chainingHost);
        // Only a move into a shared group hands the new group to applySharedGroupData; no sync is
        // started in this method.
        if (moved && model.isShared()) {
            new HostGroupsFragmentHelper().applySharedGroupData(new SharedGroupData(host.getGroup()));
        }
        return true;
    }

    /**
     * The jump hosts, with the ones they chain through, that a shared host can't use where they
     * are: outside its root group, or not shared. None without sharing.
     */
    public Long[] findHostsToMove(Long hostId, Long rootGroupId, ChainingHost chainingHost,
                                  boolean sharing) {
        Set<Long> ids = new LinkedHashSet<>();
        // Without sharing or without a chain the set stays empty, and an empty array is returned.
        if (sharing && chainingHost != null) {
            Set<Long> visited = new HashSet<>();
            // The host's own id goes into visited before buildChainingHost is asked for the whole
            // chain; null entries of the given list are dropped.
            if (hostId != null) {
                visited.add(hostId);
            }
            List<Host> chain = new ArrayList<>();
            for (Host host : chainingHost.getHostList()) {
                if (host != null) {
                    chain.add(host);
                }
            }
            ChainingHost hierarchy = HostManagerAsyncWrapperKt.buildChainingHost(visited,
                    chainingHost.getSshConfigId(), chain, SAFactory.getInstance().getChainHostsDBAdapter());
            if (hierarchy != null) {
                for (Host host : hierarchy.getHostList()) {
                    Long root = host.getGroup() == null ? null
                            : HostManagerAsyncWrapperKt.findRootGroupId(host.getGroup().getIdInDatabase(), groupDBAdapter);
                    // A jump host without a group gets a null root, which differs from any
                    // non-null rootGroupId, so it is listed. Example with rootGroupId 2: a shared
                    // host under root 2 stays out, and one under root 5 is listed.
                    if (!Objects.equals(root, rootGroupId) || !host.isShared()) {
                        ids.add(host.getId());
                    }
                }
            }
        }
        // The LinkedHashSet keeps first-found order and lists each id once.
        return ids.toArray(new Long[0]);
    }

    /**
     * Deletes the host with its tag links, its configs and its chain.
     */
    public void deleteHost(long hostId) {
        HostDBModel host = hostsDBAdapter.getItemByLocalId(hostId);
        if (host == null) {
            return;
        }
        // An empty tag list makes saveTags delete every link of this host.
        saveTags(hostId, Collections.<TagDBModel>emptyList());
        if (host.getSshConfigId() != null) {
            // Removing the SSH config also deletes its chain of jump hosts and its identity.
            SshConfigSync.remove(host.getSshConfigId());
        }
        if (host.getTelnetConfigId() != null) {
            TelnetConfigSync.remove(host.getTelnetConfigId());
        }
        LocalConfigSync.remove(host.getLocalConfigId());
        // The host row goes last, after the rows it refers to; no sync is started.
        SAFactory.getInstance().getHostsApiAdapter().deleteItem(host);
    }

    /**
     * Three cases: with no stored row, create (null properties then give null); with properties
     * gone, remove the stored row and return null; otherwise update, which returns a new id if the
     * stored row has vanished.
     */
    private static Long updateSshConfig(Long storedId, SshProperties properties) {
        if (storedId == null) {
            return SshConfigSync.create(properties);
        }
        if (properties == null) {
            SshConfigSync.remove(storedId);
            return null;
        }
        return SshConfigSync.update(storedId, properties);
    }

    /**
     * Same three cases as updateSshConfig, for the Telnet row.
     */
    private static Long updateTelnetConfig(Long storedId, TelnetProperties properties) {
        if (storedId == null) {
            return TelnetConfigSync.create(properties);
        }
        if (properties == null) {
            TelnetConfigSync.remove(storedId);
            return null;
        }
        return TelnetConfigSync.update(storedId, properties);
    }

    /**
     * Links the host to exactly these tags; tags not stored yet are added first.
     */
    private static void saveTags(long hostId, List<TagDBModel> tags) {
        Set<Long> tagIds = new LinkedHashSet<>();
        if (tags != null) {
            for (TagDBModel tag : tags) {
                // An id above 0 means the tag is stored; other tags are posted first and their new
                // id is used. The set drops duplicate tags, and null tags act like an empty list.
                tagIds.add(tag.getIdInDatabase() > 0 ? tag.getIdInDatabase() : new TagApiAdapter().postItem(tag));
            }
        }
        TagHostApiAdapter links = new TagHostApiAdapter();
        // Every non-deleted link is scanned. For this host, a link whose tag is still wanted takes
        // its id out of the set, and any other link is deleted. Example: wanted {1, 3}, links to 1
        // and 2: the link to 2 is deleted, 1 is kept and 3 is left to post. A second link to tag 1
        // is deleted, since 1 is already out of the set.
        for (TagHostDBModel link : SAFactory.getInstance().getTagHostDBAdapter().getItemListWhichNotDeleted()) {
            if (link.getHostId() == hostId && !tagIds.remove(link.getTagId())) {
                links.deleteItem(link);
            }
        }
        for (Long tagId : tagIds) {
            links.postItem(new TagHostDBModel(tagId, hostId));
        }
    }

    private static void saveChain(Long sshConfigId, ChainingHost chainingHost) {
        if (sshConfigId != null && chainingHost != null) {
            // Ties the chain to this host's SSH config by setting the id on the caller's
            // ChainingHost before saving.
            chainingHost.setSshConfigId(sshConfigId);
            ChainHostsSync.saveChainingHosts(chainingHost);
        }
    }
}
