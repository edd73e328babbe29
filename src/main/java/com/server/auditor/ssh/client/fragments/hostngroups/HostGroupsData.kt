/*
 * Two maps keyed by idInDatabase that HostGroupsFragmentHelper fills. LongSparseArray keeps its
 * keys sorted, so index loops over it run in ascending id order.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import android.util.LongSparseArray
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel

/**
 * Groups and hosts by local id: all of them, or one group's tree.
 */
class HostGroupsData {
    val groupList = LongSparseArray<GroupDBModel>()
    val hostList = LongSparseArray<HostDBModel>()
}
