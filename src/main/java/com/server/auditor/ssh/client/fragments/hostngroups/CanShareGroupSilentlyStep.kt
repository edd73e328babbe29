/*
 * Gathers a group's data through helper, works out which host ids would be shared with it, and
 * hands the decision to the UI callbacks on the main dispatcher. execute must run in a coroutine.
 * It builds a fresh HostGroupsData and passes a lambda that calls helper.shareGroup to one of two
 * callbacks, so sharing happens only if that callback runs the lambda.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.database.models.GroupDBModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CanShareGroupSilentlyStep(
    private val helper: HostGroupsFragmentHelper,
    private val group: GroupDBModel,
    private val includeHosts: Boolean,
    private val retryCallback: HostGroupsFragmentHelper.SharingCallbacks,
    private val errorCallback: HostGroupsFragmentHelper.ShareResultCallback
) {
    suspend fun execute() {
        try {
            val data = helper.fullData()
            val sharedData = HostGroupsData()
            helper.fillGroupData(group, sharedData, data)
            val hostIds = helper.collectIds(sharedData, data, includeHosts)
            // An empty id list still offers sharing, but through onRefreshRequested instead of
            // onHostsSelected. Both lambdas capture the same group, ids and data.
            if (hostIds.isEmpty()) {
                withContext(Dispatchers.Main) {
                    retryCallback.onRefreshRequested { helper.shareGroup(group, hostIds, data, errorCallback) }
                }
            } else {
                withContext(Dispatchers.Main) {
                    retryCallback.onHostsSelected(hostIds) { helper.shareGroup(group, hostIds, data, errorCallback) }
                }
            }
        } catch (throwable: Throwable) {
            withContext(Dispatchers.Main) {
                errorCallback.onShareError(throwable.message ?: "Unknown error happened while sharing.")
            }
        }
    }
}
