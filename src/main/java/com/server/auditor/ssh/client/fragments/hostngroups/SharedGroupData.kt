/*
 * Each list is read once, when the object is built, so it holds the flags as stored just after
 * updateSharing. applySharedGroupData then flips items inside these same lists, and its later
 * rules see the earlier flips. Deleted rows are left out.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.database.models.GroupDBModel

/**
 * A group that sharing has just given the shared flag, with every stored item that the Shared*Filter
 * rules read to decide what goes with it.
 */
class SharedGroupData(val group: GroupDBModel) {
    private val factory = SAFactory.getInstance()
    val hostList = factory.hostDBAdapter.itemListWhichNotDeleted
    val sshConfigList = factory.sshConfigDBAdapter.itemListWhichNotDeleted
    val proxyList = factory.proxyDBAdapter.itemListWhichNotDeleted
    val identityList = factory.identityDBAdapter.itemListWhichNotDeleted
    val snippetList = factory.snippetDBAdapter.itemListWhichNotDeleted
    val tagHostList = factory.tagHostDBAdapter.itemListWhichNotDeleted
    val tagList = factory.tagDBAdapter.itemListWhichNotDeleted
}
