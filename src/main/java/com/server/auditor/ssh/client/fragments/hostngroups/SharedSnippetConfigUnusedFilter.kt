/*
 * Predicate matching shared SSH configs whose startup snippet is the given snippet, compared by
 * idInDatabase. SharedSnippetUnusedFilter uses it to tell whether any shared config still starts
 * that snippet.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel

class SharedSnippetConfigUnusedFilter(private val snippet: SnippetDBModel) : (SshRemoteConfigDBModel) -> Boolean {
    override operator fun invoke(sshConfig: SshRemoteConfigDBModel) = isSharedWithSnippet(sshConfig)

    private fun isSharedWithSnippet(sshConfig: SshRemoteConfigDBModel): Boolean {
        return sshConfig.startupSnippetId == snippet.idInDatabase &&
            sshConfig.isShared
    }
}
