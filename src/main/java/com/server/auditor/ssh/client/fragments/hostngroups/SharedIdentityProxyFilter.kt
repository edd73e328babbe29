/*
 * Predicate matching shared proxies whose identityId equals the id given at construction. An
 * unshared proxy never matches, even when its id matches.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.database.models.ProxyDBModel

class SharedIdentityProxyFilter(private val identityId: Long) : (ProxyDBModel) -> Boolean {
    override operator fun invoke(proxy: ProxyDBModel) = isSharedWithIdentity(proxy)

    private fun isSharedWithIdentity(proxy: ProxyDBModel): Boolean {
        return proxy.identityId == identityId &&
            proxy.isShared
    }
}
