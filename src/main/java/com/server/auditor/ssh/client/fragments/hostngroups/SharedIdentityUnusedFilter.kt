/*
 * Predicate picking shared identities that no shared proxy in data.proxyList refers to. It scans
 * the whole proxy list for each identity, so the cost grows with identities times proxies.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.database.models.IdentityDBModel

class SharedIdentityUnusedFilter(private val data: SharedGroupData) : (IdentityDBModel) -> Boolean {
    override operator fun invoke(identity: IdentityDBModel) = isSharedUnusedIdentity(identity)

    private fun isSharedUnusedIdentity(identity: IdentityDBModel): Boolean {
        return identity.isShared &&
            data.proxyList.filter(SharedIdentityProxyUnusedFilter(identity)).isEmpty()
    }
}
