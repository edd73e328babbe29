/*
 * Predicate matching shared SSH configs whose startupSnippetId equals the stored snippet id.
 * Configs that are unshared or that start another snippet are rejected.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel

class SharedSnippetConfigFilter(private val snippetId: Long) : (SshRemoteConfigDBModel) -> Boolean {
    override operator fun invoke(config: SshRemoteConfigDBModel) = isSharedWithSnippet(config)

    private fun isSharedWithSnippet(config: SshRemoteConfigDBModel): Boolean {
        return config.startupSnippetId == snippetId &&
            config.isShared
    }
}
