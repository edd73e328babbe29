/*
 * Same test as SharedIdentityProxyFilter: a proxy passes only when its identityId equals the
 * stored id and it is marked shared.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.database.models.ProxyDBModel

class SharedIdentityProxyFilter2(private val identityId: Long) : (ProxyDBModel) -> Boolean {
    override operator fun invoke(proxy: ProxyDBModel) = isSharedWithIdentity(proxy)

    private fun isSharedWithIdentity(proxy: ProxyDBModel): Boolean {
        return proxy.identityId == identityId &&
            proxy.isShared
    }
}
