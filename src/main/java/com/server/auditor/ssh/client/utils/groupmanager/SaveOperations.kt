/*
 * Group save helpers: each one launches its own coroutine scope with a fresh SupervisorJob, does
 * database work on the IO dispatcher and reports back through callbacks on the main dispatcher.
 * saveGroupAsync updates a group with a positive local id and creates any other group. Before an
 * update it rebuilds the whole group tree, applies the edit to that copy and collects the ids of
 * groups that must move; if there are any, the ids go to onMoveChainRequired and nothing is saved.
 * findAndFixCycles sets a group's new parent, first lifting its children to its stored parent when
 * the new parent lies beneath it.
 */
@file:JvmName("SaveOperations")

package com.server.auditor.ssh.client.utils.groupmanager

import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsData
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsFragmentHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Depth-first search through the children returned by getItemsListByGroupId; returns true at the
 * first descendant whose local id matches. The starting group itself is never compared.
 */
private fun containsGroupIdRecursive(
    groupDBAdapter: GroupDBAdapter,
    group: GroupDBModel,
    groupIdToFind: Long
): Boolean {
    // Call recursive function for each children
    for (groupDBModel: GroupDBModel in groupDBAdapter.getItemsListByGroupId(group.idInDatabase)) {
        if (groupDBModel.idInDatabase == groupIdToFind) {
            return true
        }
        if (containsGroupIdRecursive(groupDBAdapter, groupDBModel, groupIdToFind)) {
            return true
        }
    }
    return false
}

/**
 * The returned Job lets the caller cancel the work. Because onSuccess and notifyGroupChanged run
 * inside the try, anything they throw also reaches onFail.
 */
internal fun GroupSyncController.saveGroupAsync(
    group: GroupDBModel,
    onSuccess: Function0<Unit>,
    onMoveChainRequired: Function1<Array<Long>, Unit>,
    onFail: Function1<Throwable, Unit>
): Job {
    val job = SupervisorJob()
    return CoroutineScope(Dispatchers.Main + job).launch {

        try {
            withContext(Dispatchers.IO) {
                // Edit group
                if (group.idInDatabase > 0) {
                    // False unless sync and sharing are both enabled; otherwise it takes the
                    // parent's isShared flag when a parent model is set, and the group's own flag
                    // when it is not.
                    val isShareable =
                        TermiusStorage.getInstance().isSyncEnabled() && TermiusStorage.getInstance().isSharingAllowed() && if (group.parentGroupDBModel != null) {
                            group.parentGroupDBModel.isShared
                        } else {
                            group.isShared
                        }

                    // Load all groups
                    val helper = HostGroupsFragmentHelper()
                    val fullData = helper.fullData()
                    // Edits the loaded tree copy so that the move check sees the new parent, or
                    // the shared flag for a parentless shareable group, before anything is stored.
                    if (group.parentGroupDBModel != null) {
                        fullData.groupList[group.idInDatabase].parentGroupId =
                            group.parentGroupDBModel.idInDatabase
                    } else if (isShareable) {
                        fullData.groupList[group.idInDatabase].isShared = true
                    }
                    // Build the data set for the edited group
                    val dataSet = HostGroupsData()
                    helper.fillGroupData(group, dataSet, fullData)

                    // Get list of groups to moving
                    val groups = helper.collectIds(dataSet, fullData, isShareable)

                    // Ask where to put moving chain if any
                    if (groups.isNotEmpty()) {
                        withContext(Dispatchers.Main) {
                            onMoveChainRequired(groups)
                        }
                        // This leaves only the IO block, so updateGroup, onSuccess and
                        // notifyGroupChanged are all skipped on this path.
                        return@withContext // Do not save group here
                    }

                    // Update group
                    updateGroup(group)
                } else {
                    // Create group
                    createGroup(group)
                }

                withContext(Dispatchers.Main) {
                    // Notify group changed
                    onSuccess()
                    // Runs after onSuccess, using the parent id the group now carries.
                    notifyGroupChanged(group.parentGroupId)
                }
            }
        } catch (throwable: Throwable) {
            withContext(Dispatchers.Main) {
                onFail(throwable)
            }
        }
    }
}

/**
 * The repeat check runs on IO, and its result is delivered on the main dispatcher. No exception
 * handling wraps the lookup.
 */
internal fun checkRepeating(group: GroupDBModel, onResult: (Boolean) -> Unit) {
    val job = SupervisorJob()
    CoroutineScope(Dispatchers.Main + job).launch {
        val result: Boolean = withContext(Dispatchers.IO) {
            val groupReporitory = SAFactory
                .getInstance()
                .getGroupDBAdapter()
            return@withContext groupReporitory.checkOnRepeatInNotDeletedItems(group)
        }

        onResult.invoke(result)
    }
}

/**
 * If the parent model is missing or equals the group itself, nothing changes, but the callback
 * still runs on the main dispatcher. Example: a is the parent of b, and a is being moved under b.
 * The search from a finds b, so b takes a's stored parent, and then a.parentGroupId becomes b's
 * id. That last step changes only the in-memory model.
 */
internal fun findAndFixCycles(
    groupDBAdapter: GroupDBAdapter,
    group: GroupDBModel,
    callback: Function0<Unit>
) {
    val job = SupervisorJob()
    CoroutineScope(Dispatchers.IO + job).launch {
        if (group.parentGroupDBModel != null
            && group.parentGroupDBModel.idInDatabase != group.idInDatabase
        ) {
            // It is just a cycle: a -> b -> a
            // Break cycle
            if (containsGroupIdRecursive(
                    groupDBAdapter,
                    group,
                    group.parentGroupDBModel.idInDatabase
                )
            ) {
                // There is a cycle, attach all children of selected group to parent one
                for (nestedGroup in groupDBAdapter.getItemsListByGroupId(group.idInDatabase)) {
                    // Reads the stored record rather than the edited model, so children get the
                    // group's current parent, or null if the record is not found.
                    nestedGroup.parentGroupId = groupDBAdapter.getItemByLocalId(group.idInDatabase)?.parentGroupId
                    SAFactory.getInstance()
                        .getGroupApiAdapter().putItem(nestedGroup)
                }
            }

            // Set new group
            group.parentGroupId = group.parentGroupDBModel.idInDatabase
        }

        withContext(Dispatchers.Main) {
            callback.invoke()
        }
    }
}

/**
 * If the lookup throws, or its result cannot be cast to GroupDBModel, the callback receives null
 * instead. Both outcomes are delivered on the main dispatcher.
 */
internal fun GroupDBAdapter.requestGroupByLocalId(id: Long, callback: GroupRequestCallback) {
    val job = SupervisorJob()
    CoroutineScope(Dispatchers.IO + job).launch {
        try {
            val parentModel = getItemByLocalId(id) as GroupDBModel

            withContext(Dispatchers.Main) {
                callback.onGroupReceived(parentModel)
            }

        } catch (e: Throwable) {

            withContext(Dispatchers.Main) {
                callback.onGroupReceived(null)
            }
        }
    }
}
