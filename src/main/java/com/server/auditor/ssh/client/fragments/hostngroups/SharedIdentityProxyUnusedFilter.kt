/*
 * Predicate matching shared proxies that point at the given identity, compared through its
 * idInDatabase. SharedIdentityUnusedFilter runs it over a proxy list to see whether the identity
 * is still referenced.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.ProxyDBModel

class SharedIdentityProxyUnusedFilter(private val identity: IdentityDBModel) : (ProxyDBModel) -> Boolean {
    override operator fun invoke(proxy: ProxyDBModel) = isSharedWithIdentity(proxy)

    private fun isSharedWithIdentity(proxy: ProxyDBModel): Boolean {
        return proxy.identityId == identity.idInDatabase &&
            proxy.isShared
    }
}
