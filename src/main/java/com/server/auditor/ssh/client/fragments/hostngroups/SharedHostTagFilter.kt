/*
 * Predicate that keeps a host only when it is the host a given tag link points to and the host
 * itself is marked shared. Callers pass it to filter and any.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.TagHostDBModel

class SharedHostTagFilter(private val tagHost: TagHostDBModel) : (HostDBModel) -> Boolean {
    override operator fun invoke(host: HostDBModel) = isSharedWithTagHost(host)

    private fun isSharedWithTagHost(host: HostDBModel): Boolean {
        return tagHost.hostId == host.idInDatabase &&
            host.isShared
    }
}
