/*
 * Wraps a stored group as a list row of view type 1.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.database.models.GroupDBModel

class GroupItem(val group: GroupDBModel) : GroupListItem() {
    override fun getViewType(): Int = 1
}
