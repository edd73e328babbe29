/*
 * Predicate selecting shared snippets that no shared config in data.sshConfigList uses as its
 * startup snippet. When that list is empty, every shared snippet counts as unused.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.database.models.SnippetDBModel

class SharedSnippetUnusedFilter(private val data: SharedGroupData) : (SnippetDBModel) -> Boolean {
    override operator fun invoke(snippet: SnippetDBModel) = isSharedUnusedSnippet(snippet)

    private fun isSharedUnusedSnippet(snippet: SnippetDBModel): Boolean {
        return snippet.isShared &&
            data.sshConfigList.filter(SharedSnippetConfigUnusedFilter(snippet)).isEmpty()
    }
}
