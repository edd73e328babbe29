/*
 * Predicate matching tag-host links that are shared and belong to the tag whose id was passed in.
 * Links of other tags are rejected.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.database.models.TagHostDBModel

class SharedTagHostFilter(private val tagId: Long) : (TagHostDBModel) -> Boolean {
    override operator fun invoke(tagHost: TagHostDBModel) = isSharedWithTag(tagHost)

    private fun isSharedWithTag(tagHost: TagHostDBModel): Boolean {
        return tagHost.tagId == tagId &&
            tagHost.isShared
    }
}
