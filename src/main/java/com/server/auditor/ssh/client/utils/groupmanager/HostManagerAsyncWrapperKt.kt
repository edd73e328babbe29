/*
 * Runs host save, update and group-move work off the main thread, each call on its own coroutine
 * scope with a supervisor job, and reports every outcome back on the main dispatcher through
 * callbacks. When sync is enabled and the user is logged in, it first reloads the host's jump
 * chain from the database and looks for chained hosts that would need to move. If any are found,
 * it hands their ids to a callback and writes nothing. buildChainingHost flattens nested chains
 * depth-first with a shared visited set, and findRootGroupId follows parent links up to the top
 * group. Update and move start a full sync once their writes finish.
 */
@file:JvmName("HostManagerAsyncWrapperKt")

package com.server.auditor.ssh.client.utils.groupmanager

import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.adapters.ChainHostsDBAdapter
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.TagDBModel
import com.server.auditor.ssh.client.models.ChainingHost
import com.server.auditor.ssh.client.models.Host
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Async wrapper for [HostManager.saveHost].
 */
fun HostManager.addHost(host: Host, chainingHost: ChainingHost,
                   tags: List<TagDBModel>,
                   onSuccess: AddHostCallback, onMoveChainRequired: (moveAll: Array<Long>) -> Unit,
                   onFail: ErrorCallback): Job {
    // A new scope is made per call, so the returned Job is the caller's only handle for cancelling
    // this work.
    return CoroutineScope(Dispatchers.Default + SupervisorJob())
            .launch {
                try {
                    // Sharing is true only when sync is on, the user is logged in and the host's
                    // group is marked shared; it is passed to findHostsToMove.
                    val sharing = TermiusStorage.getInstance().isSyncEnabled()
                            && TermiusStorage.getInstance().isLoggedIn() && host.group != null && host.group.isShared
                    if (TermiusStorage.getInstance().isSyncEnabled() && TermiusStorage.getInstance().isLoggedIn()) {
                        val targetHosts = ArrayList<Host>()
                        // Each chain entry is replaced with the model stored under its id, so the
                        // check runs against database state rather than the caller's copies.
                        chainingHost.hostList.mapTo(targetHosts) { hostsDBAdapter.getApplicationModel(it.id) }
                        chainingHost.hostList = targetHosts

                        // Null when the host has no group.
                        val rootGroupId = host.group?.let { findRootGroupId(it.idInDatabase, groupDBAdapter) }
                        val targetHostList = findHostsToMove(null, rootGroupId, chainingHost, sharing)
                        // A non-empty result stops the save entirely; the caller receives the ids
                        // and must deal with them before trying again.
                        if (targetHostList.isNotEmpty()) {
                            withContext(Dispatchers.Main) {
                                onMoveChainRequired(targetHostList)
                            }
                            return@launch
                        }
                    }

                    val hostId = saveHost(host, chainingHost, tags)

                    withContext(Dispatchers.Main) {
                        onSuccess.onSuccess(hostId.toLong())
                    }
                } catch(throwable: Throwable) {
                    // Any exception, from the database reads or from saveHost, reaches onFail on
                    // the main thread.
                    withContext(Dispatchers.Main) {
                        onFail.onError(throwable)
                    }
                }
            }
}

/**
 * Follows the same flow as addHost, but gives findHostsToMove the existing id and writes through
 * updateHostInDatabase.
 */
fun HostManager.updateHost(hostId: Long, host: Host, chainingHost: ChainingHost, tags: List<TagDBModel>,
                      onSuccess: AddHostCallback, onMoveChainRequired: (moveAll: Array<Long>) -> Unit,
                      onFail: ErrorCallback): Job {
    return CoroutineScope(Dispatchers.Default + SupervisorJob()).launch {
        try {
            val sharing = TermiusStorage.getInstance().isSyncEnabled()
                    && TermiusStorage.getInstance().isLoggedIn() && host.group != null && host.group.isShared
            if (TermiusStorage.getInstance().isSyncEnabled() && TermiusStorage.getInstance().isLoggedIn()) {
                val targetHosts = ArrayList<Host>()
                chainingHost.hostList.mapTo(targetHosts) { hostsDBAdapter.getApplicationModel(it.id) }
                chainingHost.hostList = targetHosts
                val rootGroupId = host.group?.let { findRootGroupId(it.idInDatabase, groupDBAdapter) }
                val targetHostList = findHostsToMove(hostId, rootGroupId, chainingHost, sharing)
                if (targetHostList.isNotEmpty()) {
                    withContext(Dispatchers.Main) {
                        onMoveChainRequired(targetHostList)
                    }
                    return@launch
                }
            }
            // A false result is reported as an IllegalStateException, and the full sync starts
            // only after a successful update.
            if (updateHostInDatabase(hostId, host, chainingHost, tags)) {
                SAFactory.getInstance().syncManager.startFullSync()
                withContext(Dispatchers.Main) {
                    onSuccess.onSuccess(hostId)
                }
            } else {
                withContext(Dispatchers.Main) {
                    onFail.onError(IllegalStateException("Update host error."))
                }
            }
        } catch (throwable: Throwable) {
            withContext(Dispatchers.Main) {
                onFail.onError(throwable)
            }
        }
    }
}


/**
 * Works in two passes. The first checks every id and collects chain members that would break
 * sharing. The second writes hosts only when nothing was collected, so a move never applies to
 * just some of the hosts.
 */
fun HostManager.moveToGroup(hostRepository: HostsDBAdapter, chainHostRepository: ChainHostsDBAdapter,
                        tagsDBAdapter: TagDBAdapter, tagHostDBAdapter: TagHostDBAdapter,
                        ids: Array<Long>, group: GroupDBModel?,
                        onSuccess: SuccessCallback,
                        onActionRequired: MoveChainCallback,
                        onFail: ErrorCallback): Job {
    return CoroutineScope(Dispatchers.Default + SupervisorJob()).launch {
        try {
            val targetHostList: MutableSet<Long> = HashSet()
            // This is the root of the target group, or null when hosts are moved out of any group.
            val parentGroupId = group?.let { findRootGroupId(it.idInDatabase, groupDBAdapter) }
            for (hostId in ids) {
                val hostApp = hostRepository.getApplicationModel(hostId) ?: continue
                // In this pass the group is set only on the loaded model, to compute sharing;
                // nothing is persisted here.
                hostApp.group = group
                val chainingHostApp = hostApp.sshProperties?.let { chainHostRepository.getChainHostAppModelByConfigId(it.dbId) }
                val sharing = TermiusStorage.getInstance().isSyncEnabled()
                        && TermiusStorage.getInstance().isLoggedIn() && hostApp.group != null && hostApp.group.isShared
                if (chainingHostApp != null && TermiusStorage.getInstance().isSyncEnabled() && TermiusStorage.getInstance().isLoggedIn()) {
                    // The visited set is seeded with the moved host, so a chain that loops back to
                    // it is not followed.
                    val visitedHosts = hashSetOf(hostId)
                    val chainingHost = buildChainingHost(visitedHosts, chainingHostApp.sshConfigId, chainingHostApp.hostList, chainHostRepository)
                    if (chainingHost != null) {
                        for (host in chainingHost.hostList) {
                            val rootHostGroupId = host.group?.let { findRootGroupId(it.idInDatabase, groupDBAdapter) }
                            // Example: if the target root is 7 and a chained host's group root is
                            // 3, that host is collected. It is also collected when the roots match
                            // but the host is not shared. Hosts already in ids are skipped because
                            // they move anyway, and nothing is collected when sharing is false.
                            if (sharing && (parentGroupId != rootHostGroupId || !host.isShared)) {
                                if (!ids.contains(host.id)) {
                                    targetHostList.add(host.id)
                                }
                            }
                        }
                    }
                }
            }
            if (targetHostList.isNotEmpty()) {
                withContext(Dispatchers.Main) {
                    // The set has already removed duplicates, so a host used by several moved
                    // chains appears once.
                    onActionRequired.onActionRequired(targetHostList.toTypedArray())
                }
            } else {
                for (hostId in ids) {
                    val hostApp = hostRepository.getApplicationModel(hostId) ?: continue
                    val tagsDBModels = mutableListOf<TagDBModel>()
                    // The tag list is rebuilt from the host's undeleted tag links, so the update
                    // keeps its current tags.
                    tagHostDBAdapter.getItemListWhichNotDeleted()
                            .filter { it.hostId == hostId }
                            .mapNotNullTo(tagsDBModels) { tagsDBAdapter.getItemByLocalId(it.tagId) }
                    hostApp.group = group
                    val chainingHostApp = hostApp.sshProperties?.let { chainHostRepository.getChainHostAppModelByConfigId(it.dbId) }
                    // The boolean result is ignored here, so a failed row does not stop the loop
                    // or the success callback.
                    updateHostInDatabase(hostId, hostApp, chainingHostApp, tagsDBModels)
                }
                SAFactory.getInstance().syncManager.startFullSync()
                withContext(Dispatchers.Main) {
                    onSuccess.onSuccess()
                }
            }
        } catch (throwable: Throwable) {
            withContext(Dispatchers.Main) {
                onFail.onError(throwable)
            }
        }
    }
}

/**
 * Flattens a chain depth-first, putting each nested chain's hosts before the host that uses them.
 * For example, if chains is [A] and A's config has the chain [B], the result is [B, A]. An empty
 * list returns null. The visited set is shared across the recursion and mutated, so repeated or
 * cyclic hosts appear once at most. If every host was already visited, the result holds an empty
 * list instead of null.
 */
fun buildChainingHost(visitedTargetHosts: MutableSet<Long>, id: Long?, chains: List<Host>,
                              chainHostRepository: ChainHostsDBAdapter): ChainingHost? {
    val hierarchyChain = ArrayList<Host>()
    if (chains.isEmpty()) {
        return null
    }
    for (host in chains) {
        val sshProperty = host.sshProperties
        if (visitedTargetHosts.contains(host.id)) {
            continue
        }
        visitedTargetHosts.add(host.id)
        if (sshProperty != null) {
            val chain = chainHostRepository.getChainHostAppModelByConfigId(sshProperty.dbId)
            if (chain != null) {
                // The nested chain is keyed by this host's config id, and its flattened hosts are
                // added ahead of the host.
                val subChain = buildChainingHost(visitedTargetHosts, sshProperty.dbId, chain.hostList, chainHostRepository)
                if (subChain != null) {
                    hierarchyChain.addAll(subChain.hostList)
                }
            }
        }
        hierarchyChain.add(host)
    }
    return ChainingHost(id, hierarchyChain)
}

/**
 * Climbs parent links recursively and returns the id of the group that has no parent. Example:
 * group 5 with parent 2, and 2 with no parent, gives 2. A null id, or an id with no stored group,
 * gives null.
 */
fun findRootGroupId(rootHostGroupId: Long?, groupDBRepository: GroupDBAdapter): Long? {
    // The group is looked up once, and the result decides whether to recurse or stop.
    val first = rootHostGroupId?.let { groupDBRepository.getItemByLocalId(it) }
    return rootHostGroupId?.let {
        if (first != null) {
            if (first.parentGroupId != null) {
                findRootGroupId(first.parentGroupId, groupDBRepository)
            } else {
                first.idInDatabase
            }
        } else {
            null
        }
    }
}
