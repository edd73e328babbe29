/*
 * Same check as SharedTagHostFilter: a link passes only if its tagId equals the stored id and the
 * link is marked shared.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.database.models.TagHostDBModel

class SharedTagHostFilter2(private val tagId: Long) : (TagHostDBModel) -> Boolean {
    override operator fun invoke(tagHost: TagHostDBModel) = isSharedWithTag(tagHost)

    private fun isSharedWithTag(tagHost: TagHostDBModel): Boolean {
        return tagHost.tagId == tagId &&
            tagHost.isShared
    }
}
