/*
 * Same test as SharedSnippetConfigFilter: a config passes only when it is shared and its
 * startupSnippetId equals the id given at construction.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel

class SharedSnippetConfigFilter2(private val snippetId: Long) : (SshRemoteConfigDBModel) -> Boolean {
    override operator fun invoke(config: SshRemoteConfigDBModel) = isSharedWithSnippet(config)

    private fun isSharedWithSnippet(config: SshRemoteConfigDBModel): Boolean {
        return config.startupSnippetId == snippetId &&
            config.isShared
    }
}
