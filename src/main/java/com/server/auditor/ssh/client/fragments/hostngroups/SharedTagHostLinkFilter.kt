package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.database.models.TagDBModel
import com.server.auditor.ssh.client.database.models.TagHostDBModel

class SharedTagHostLinkFilter(
    private val tag: TagDBModel,
    private val data: SharedGroupData
) : (TagHostDBModel) -> Boolean {
    // Matches shared links of this tag whose host is known and shared as well.
    override operator fun invoke(tagHost: TagHostDBModel): Boolean {
        return tagHost.isShared &&
            tagHost.tagId == tag.idInDatabase &&
            data.hostList.any(SharedHostTagFilter(tagHost))
    }
}
