package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.database.models.GroupDBModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CanShareGroupSilentlyStep(
    private val helper: SharingHelper,
    private val group: GroupDBModel,
    private val includeHosts: Boolean,
    private val retryCallback: SharingHelper.ShareGroupDialogCallback,
    private val errorCallback: SharingHelper.ShareGroupErrorCallback
) {
    /**
     * Any throwable from these steps is caught and shown through errorCallback; both callbacks run
     * on the main dispatcher.
     */
    suspend fun execute() {
        try {
            val data = helper.collectGroupData()
            val sharedData = helper.prepareSharedGroup(group, data)
            helper.applySharedGroupData(data, sharedData)
            val hostIds = helper.findHostIdsToShare(sharedData, data, includeHosts)
            // When no host ids are found, only a retry is offered; otherwise the ids go to the
            // hosts prompt.
            if (hostIds.isEmpty()) {
                withContext(Dispatchers.Main) {
                    retryCallback.showRetry { helper.shareGroup(group, true, errorCallback) }
                }
            } else {
                withContext(Dispatchers.Main) {
                    retryCallback.showHostsPrompt(hostIds) { helper.shareGroupWithHosts(group, hostIds, includeHosts, errorCallback) }
                }
            }
        } catch (throwable: Throwable) {
            withContext(Dispatchers.Main) {
                // Falls back to fixed text when the message is null.
                errorCallback.showError(throwable.message ?: "Unknown error happened while sharing.")
            }
        }
    }
}
