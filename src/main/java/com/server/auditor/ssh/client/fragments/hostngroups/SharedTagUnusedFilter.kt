/*
 * Predicate selecting shared tags that have no link in data.tagHostList accepted by
 * SharedTagHostLinkFilter, that is, no shared link to a shared host listed in data.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.database.models.TagDBModel

class SharedTagUnusedFilter(private val data: SharedGroupData) : (TagDBModel) -> Boolean {
    override operator fun invoke(tag: TagDBModel) = isSharedUnusedTag(tag)

    private fun isSharedUnusedTag(tag: TagDBModel): Boolean {
        return tag.isShared &&
            data.tagHostList.filter(SharedTagHostLinkFilter(tag, data)).isEmpty()
    }
}
