/*
 * Works on snapshots of the store. fullData reads every live group and host into id maps,
 * fillGroupData cuts one group's subtree out of such a snapshot, and the other methods build on
 * those two. Sharing runs startSharing or shareSilently, then collectIds, then a SharingCallbacks
 * call that carries a go-on, then shareGroup. shareGroup moves hosts, calls updateSharing and then
 * applySharedGroupData, and reports to ShareResultCallback. The class keeps no state of its own:
 * every call reads SAFactory again and writes through its API adapters, and RefreshEvent goes out
 * on the EventBus so the hosts list reloads.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.utils.EventBus
import com.server.auditor.ssh.client.utils.ModelUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Reads a group's tree with its hosts for sharing: what a shared group must take in, and its
 * shared flag handed down. Tells the hosts list when the hosts and groups changed.
 */
class HostGroupsFragmentHelper {

    // Posted when the stored hosts and groups changed (a sync wrote them); the list reads them again.
    class RefreshEvent

    /**
     * Subscribers such as HostsFragment reload on the main thread; this method only posts and
     * reads nothing itself.
     */
    fun refresh() {
        EventBus.getInstance().post(RefreshEvent())
    }

    /**
     * Every group and host that isn't deleted.
     */
    fun fullData(): HostGroupsData {
        val data = HostGroupsData()
        // Rows are keyed by idInDatabase, so a later row with the same id replaces an earlier one;
        // deleted rows never enter.
        SAFactory.getInstance().groupDBAdapter.itemListWhichNotDeleted.forEach { data.groupList.put(it.idInDatabase, it) }
        SAFactory.getInstance().hostDBAdapter.itemListWhichNotDeleted.forEach { data.hostList.put(it.idInDatabase, it) }
        return data
    }

    /**
     * Puts the group, the groups under it at any depth and all their hosts from fullData into
     * dataSet.
     */
    fun fillGroupData(group: GroupDBModel, dataSet: HostGroupsData, fullData: HostGroupsData) {
        // Grows the set of group ids to a fixed point: each pass adds the groups whose parent is
        // already in the set, and the loop stops after a pass that adds nothing. One pass isn't
        // enough because the sparse array walks groups by ascending id, not by depth. For group 5
        // with child 9 whose child is 3, pass one meets 3 before 9 is in and adds only 9, pass two
        // adds 3, and pass three adds nothing.
        val ids = hashSetOf(group.idInDatabase)
        var grown = true
        while (grown) {
            grown = false
            for (i in 0 until fullData.groupList.size()) {
                val candidate = fullData.groupList.valueAt(i)
                // add returns false for an id already in the set, so a known group never sets
                // grown again and the loop ends even if parent links form a loop. A null
                // parentGroupId is never in the set, so top-level groups stay out.
                if (candidate.parentGroupId in ids && ids.add(candidate.idInDatabase)) {
                    grown = true
                }
            }
        }
        // The root group goes in only if the snapshot has it; a deleted root adds no group, but
        // its live subgroups and hosts still go in.
        ids.forEach { id -> fullData.groupList[id]?.let { dataSet.groupList.put(id, it) } }
        for (i in 0 until fullData.hostList.size()) {
            val host = fullData.hostList.valueAt(i)
            // Hosts with a null groupId are never taken.
            if (host.groupId in ids) {
                dataSet.hostList.put(host.idInDatabase, host)
            }
        }
    }

    /**
     * The hosts outside the group that its hosts connect through, at any depth of their chains: a
     * shared group has to take them in. None when the group isn't to be shared.
     */
    fun collectIds(dataSet: HostGroupsData, fullData: HostGroupsData, isShareable: Boolean): Array<Long> {
        // LinkedHashSet keeps the ids in the order they are found and drops repeats.
        val ids = LinkedHashSet<Long>()
        if (!isShareable) {
            return ids.toTypedArray()
        }
        val chains = SAFactory.getInstance().chainHostsDBAdapter
        // Breadth-first walk that starts from the group's own hosts; jump hosts are queued too, so
        // their own chains are followed at any depth.
        val pending = ArrayDeque((0 until dataSet.hostList.size()).map { dataSet.hostList.valueAt(it) })
        val seen = HashSet<Long>()
        while (pending.isNotEmpty()) {
            val host = pending.removeFirst()
            // Each host is expanded once, which ends the walk when chains point back at each
            // other, for example A through B and B through A.
            if (!seen.add(host.idInDatabase)) {
                continue
            }
            // A host whose config has no chain adds nothing.
            val chain = chains.getChainHostByConfigId(host.sshConfigId) ?: continue
            for (id in ModelUtils.toIdList(chain.chainigHosts)) {
                // Chain ids missing from the snapshot, such as deleted hosts, are skipped and not
                // followed.
                val jumpHost = fullData.hostList[id] ?: continue
                // Only hosts outside the group are collected, but inside hosts are still queued.
                // Example: group host 1 chains through 7, and 7 chains through 8 and 1; the result
                // is [7, 8], and seen skips 1 the second time.
                if (dataSet.hostList.indexOfKey(id) < 0) {
                    ids.add(id)
                }
                pending.add(jumpHost)
            }
        }
        return ids.toTypedArray()
    }

    /**
     * Gives the group, the groups under it and their hosts this shared flag; each row that changes
     * is marked for the next sync.
     */
    fun updateSharing(group: GroupDBModel, shared: Boolean) {
        // Reads a fresh snapshot, so rows written before this call, such as hosts that shareGroup
        // has just moved in, are part of the tree.
        val fullData = fullData()
        val dataSet = HostGroupsData()
        fillGroupData(group, dataSet, fullData)
        val groups = SAFactory.getInstance().groupApiAdapter
        val hosts = SAFactory.getInstance().hostsApiAdapter
        for (i in 0 until dataSet.groupList.size()) {
            val item = dataSet.groupList.valueAt(i)
            // Only rows whose flag differs are written, so a second call with the same flag writes
            // nothing.
            if (item.isShared != shared) {
                item.isShared = shared
                groups.putItem(item)
            }
        }
        for (i in 0 until dataSet.hostList.size()) {
            val item = dataSet.hostList.valueAt(i)
            if (item.isShared != shared) {
                item.isShared = shared
                hosts.putItem(item)
            }
        }
    }

    /**
     * Shares the group with its tree. The hosts outside it that its hosts connect through
     * (collectIds, with includeHosts) go to onHostsSelected, whose go-on moves them into the group
     * and shares; with none, onRefreshRequested gets the go-on that only shares (shareGroup).
     */
    fun startSharing(group: GroupDBModel, includeHosts: Boolean, callbacks: SharingCallbacks, resultCallback: ShareResultCallback) {
        val fullData = fullData()
        val dataSet = HostGroupsData()
        fillGroupData(group, dataSet, fullData)
        // Empty when includeHosts is false, which sends the flow to onRefreshRequested.
        val hostIds = collectIds(dataSet, fullData, includeHosts)
        // The go-on holds this snapshot, so the hosts moved are the ones found now, even if the
        // answer comes later.
        val share = { shareGroup(group, hostIds, fullData, resultCallback) }
        if (hostIds.isEmpty()) {
            callbacks.onRefreshRequested(share)
        } else {
            callbacks.onHostsSelected(hostIds, share)
        }
    }

    /**
     * The same as startSharing without asking: CanShareGroupSilentlyStep reads the group on a
     * worker thread and hands its callbacks the go-on on the main thread.
     */
    fun shareSilently(group: GroupDBModel, callbacks: SharingCallbacks, resultCallback: ShareResultCallback) {
        // Runs the step off the main thread because it reads the store.
        CoroutineScope(Dispatchers.IO).launch {
            CanShareGroupSilentlyStep(this@HostGroupsFragmentHelper, group, true, callbacks, resultCallback).execute()
        }
    }

    /**
     * Moves the hosts given into the group, gives its tree the shared flag and what goes with it
     * (applySharedGroupData), and tells resultCallback, or its error.
     */
    fun shareGroup(group: GroupDBModel, hostIds: Array<Long>, fullData: HostGroupsData, resultCallback: ShareResultCallback) {
        try {
            // Hosts are moved first so that updateSharing's fresh read finds them inside the group
            // and shares them too; ids missing from the snapshot are skipped.
            hostIds.forEach { id ->
                fullData.hostList[id]?.let { host ->
                    host.groupId = group.idInDatabase
                    SAFactory.getInstance().hostsApiAdapter.putItem(host)
                }
            }
            updateSharing(group, true)
            // Built after updateSharing, so its lists hold the flags just written, which the rules
            // in applySharedGroupData read.
            val data = SharedGroupData(group)
            applySharedGroupData(data)
            resultCallback.onShareConfirmed(data)
        } catch (e: Exception) {
            // An exception skips the remaining steps; a null message gets this fixed text instead.
            resultCallback.onShareError(e.message ?: "Unknown error happened while sharing.")
        }
    }

    /**
     * The Shared*Filter rules: the shared hosts' SSH configs, the configs' proxies, identities and
     * startup snippets, and the shared hosts' tag links and their tags are shared; a shared one
     * that no shared item uses any more is shared no longer. Each change is marked for the next
     * sync.
     */
    fun applySharedGroupData(data: SharedGroupData) {
        val factory = SAFactory.getInstance()
        // Order matters: each mark flips flags on the objects in data's lists, and the next rule
        // reads those flags. Configs follow the shared hosts, proxies follow the configs just
        // marked, identities follow configs and proxies, snippets follow configs, and tags follow
        // the tag links.
        mark(factory.sshConfigDBAdapter, data.sshConfigList, { config -> data.hostList.any { it.isShared && it.sshConfigId == config.idInDatabase } })
        mark(factory.proxyDBAdapter, data.proxyList, { proxy -> data.sshConfigList.any { it.isShared && it.proxyId == proxy.idInDatabase } })
        val usedByConfig = { identity: IdentityDBModel -> data.sshConfigList.any { it.isShared && it.identityId == identity.idInDatabase } }
        // An identity is shared while a shared config or proxy uses it. It loses the flag only
        // when SharedIdentityUnusedFilter agrees and no shared config uses it.
        mark(factory.identityDBAdapter, data.identityList,
            { usedByConfig(it) || data.proxyList.any(SharedIdentityProxyFilter(it.idInDatabase)) },
            { SharedIdentityUnusedFilter(data)(it) && !usedByConfig(it) })
        mark(factory.snippetDBAdapter, data.snippetList, { data.sshConfigList.any(SharedSnippetConfigFilter(it.idInDatabase)) }, SharedSnippetUnusedFilter(data))
        mark(factory.tagHostDBAdapter, data.tagHostList, { data.hostList.any(SharedHostTagFilter(it)) }, SharedTagHostUnusedFilter(data))
        mark(factory.tagDBAdapter, data.tagList, { data.tagHostList.any(SharedTagHostFilter(it.idInDatabase)) }, SharedTagUnusedFilter(data))
    }

    // A private item that is used gets the shared flag; a shared one that is unused loses it.
    private fun <T : SyncableModel> mark(adapter: DbAdapterAbstract<T>, items: List<T>, used: (T) -> Boolean, unused: (T) -> Boolean = { !used(it) }) {
        // filter decides every item before any item is flipped, so flips inside one call never
        // change that call's choices. Example: a private config that a shared host uses becomes
        // shared, and a shared config that no shared host uses becomes private.
        items.filter { if (it.isShared) unused(it) else used(it) }.forEach {
            it.isShared = !it.isShared
            it.setStatus(DbAdapterAbstract.STATUS_CHANGED)
            adapter.putItem(it)
        }
    }

    /**
     * Gives a host just moved into a group that group's shared flag; a change is marked for the
     * next sync.
     */
    fun addHost(hostId: Long, shared: Boolean) {
        // An unknown id does nothing.
        val host = SAFactory.getInstance().hostDBAdapter.getItemByLocalId(hostId) ?: return
        // Written only when the flag actually changes.
        if (host.isShared != shared) {
            host.isShared = shared
            SAFactory.getInstance().hostsApiAdapter.putItem(host)
        }
    }

    /**
     * What startSharing asks before it shares: each call carries the go-on.
     */
    interface SharingCallbacks {
        /**
         * Gets the go-on when no outside hosts were found.
         */
        fun onRefreshRequested(continuation: () -> Unit)

        /**
         * Gets the ids of the outside hosts and the go-on, which moves those hosts into the group
         * before sharing.
         */
        fun onHostsSelected(hosts: Array<Long>, continuation: () -> Unit)
    }

    /**
     * shareGroup always passes onShareError a non-null message, falling back to its own text.
     */
    interface ShareResultCallback {
        fun onShareConfirmed(shareModel: SharedGroupData)

        fun onShareError(message: String)
    }
}
