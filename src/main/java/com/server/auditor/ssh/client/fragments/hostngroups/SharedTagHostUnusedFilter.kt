/*
 * Predicate selecting shared tag-host links whose host is either missing from data.hostList or
 * listed there but not shared, as judged by SharedHostTagFilter.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.database.models.TagHostDBModel

class SharedTagHostUnusedFilter(private val data: SharedGroupData) : (TagHostDBModel) -> Boolean {
    override operator fun invoke(tagHost: TagHostDBModel) = isSharedUnusedTagHost(tagHost)

    private fun isSharedUnusedTagHost(tagHost: TagHostDBModel): Boolean {
        return tagHost.isShared &&
            data.hostList.filter(SharedHostTagFilter(tagHost)).isEmpty()
    }
}
