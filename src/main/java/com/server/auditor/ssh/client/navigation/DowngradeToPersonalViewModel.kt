/*
 * Runs the downgrade of a team account to a personal one: it pulls the user's shared data from the
 * sync API, decrypts each model, rebuilds it as an unshared remote copy and posts the bundle to
 * the deactivate endpoint. Listener callbacks run on the main dispatcher through scope, while the
 * pull, conversion and post run on a one-thread executor dispatcher. After the server replies,
 * account, plan and team fields go to preferences and key-value storage, and the host view is
 * refreshed. setListener must come before navigateToShare, navigateNext or navigateBack, because
 * those read the lateinit mainView.
 */
package com.server.auditor.ssh.client.navigation

import androidx.lifecycle.ViewModel
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.encryption.DecryptionSettings
import com.server.auditor.ssh.client.encryption.EncryptionHelper
import com.server.auditor.ssh.client.encryption.HistoryCommandDecryptor
import com.server.auditor.ssh.client.encryption.ModelDecryptor
import com.server.auditor.ssh.client.crypto.helpers.ModelDecryptorHelper
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsFragmentHelper
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeactivateTeamRequestBody
import com.server.auditor.ssh.client.synchronization.api.models.bulk.GroupRemote
import com.server.auditor.ssh.client.synchronization.api.models.bulk.HostRemote
import com.server.auditor.ssh.client.synchronization.api.models.bulk.IdentityRemote
import com.server.auditor.ssh.client.synchronization.api.models.bulk.ProxyRemote
import com.server.auditor.ssh.client.synchronization.api.models.bulk.SnippetRemote
import com.server.auditor.ssh.client.synchronization.api.models.bulk.SshConfigRemote
import com.server.auditor.ssh.client.synchronization.api.models.bulk.TagRemote
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupFullData
import com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityFullData
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyFullData
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetFullData
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigFullData
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagFullData
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import com.server.auditor.ssh.client.utils.ConnectionChecker
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.net.SocketTimeoutException
import java.util.concurrent.Executors

class DowngradeToPersonalViewModel : ViewModel(), DowngradeToPersonalView {

    /**
     * Set only by setListener; as a lateinit property, reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mainView: DowngradeToPersonalView.Listener
    /**
     * Parent job of every coroutine launched from scope, so cancelling it cancels every downgrade
     * run still in flight.
     */
    private val job = Job()
    /**
     * Coroutines start on the main thread, so every listener call in startDowngrade runs there;
     * only the withContext block leaves it.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)
    /**
     * A pool with one thread, so the network and decryption work of a run stays off the main
     * thread on a single worker.
     */
    private val dispatcher = Executors.newFixedThreadPool(1)
        .asCoroutineDispatcher()

    /**
     * Launches a new run with the stored listener; each call starts its own coroutine, so repeated
     * calls send repeated requests.
     */
    override fun navigateToShare() {
        scope.launch {
            startDowngrade(mainView)
        }
    }

    /**
     * Forward and back both take the same secondary action on the listener.
     */
    override fun navigateNext() {
        mainView.onSecondaryAction()
    }

    override fun navigateBack() {
        mainView.onSecondaryAction()
    }

    /**
     * Storing the listener also starts a run at once, so attaching the view by itself sends the
     * deactivate request.
     */
    override fun setListener(view: DowngradeToPersonalView.Listener) {
        mainView = view

        scope.launch {
            startDowngrade(view)
        }
    }

    /**
     * The three attachCallback overloads fire the given callback at once; Kotlin picks the
     * overload from the argument's static type.
     */
    fun attachCallback(view: DowngradeToPersonalView.OnMoveCallback) {
        view.onMove()
    }

    fun attachCallback(view: DowngradeToPersonalView.OnCancelCallback) {
        view.onCancel()
    }

    fun attachCallback(view: DowngradeToPersonalView.OnDoneCallback) {
        view.onConfirm()
    }

    /**
     * Signals onSharingDone, runs the pull and post in the background, then signals
     * onPrimaryAction only if neither step threw. A timeout dismisses at once.
     * SocketTimeoutException must be caught before Throwable, or the general branch would take it.
     */
    private suspend fun startDowngrade(listener: DowngradeToPersonalView.Listener) {
        try {
            listener.onSharingDone()

            // Suspends this main-thread coroutine until both steps finish; anything thrown inside
            // the block surfaces in the catch clauses below.
            withContext(dispatcher) {
                val bulkModelFullData = pullBulkModelFullData()
                val json = buildDeactivateRequest(bulkModelFullData)

                // pullBulkModelFullData throws when the API key or its authorization is missing,
                // so in that case this line is not reached and the general catch handles it.
                deactivateTeamTrial(json)
            }

            listener.onPrimaryAction()
        } catch (socketTimeoutException: SocketTimeoutException) {
            Timber.e(socketTimeoutException)
            listener.onDismiss()
        } catch (error: Throwable) {
            Timber.e(error)
            // Any other failure, including the IllegalStateException from pullBulkModelFullData
            // and HTTP errors from Retrofit, asks the listener to retry when the network is
            // reachable and dismisses when it is not.
            ConnectionChecker.checkConnection { isNetworkAvailable ->
                if (isNetworkAvailable) {
                    listener.onRetry()
                } else {
                    listener.onDismiss()
                }
            }
        }
    }

    /**
     * Converts every fetched model into its remote form with isShared set to false. Each model is
     * passed to its decrypt helper first and its fields are then read from the same object. Nested
     * references become ids through ?.id, so a missing reference yields null; an empty input list
     * yields an empty output list.
     */
    @Suppress("MagicNumber")
    private fun buildDeactivateRequest(bulkModelFullData: BulkModelFullData): DeactivateTeamRequestBody {
        val decryptionSettings = DecryptionSettings(EncryptionHelper())
        val modelDecryptor = ModelDecryptor(decryptionSettings)
        val commandDecryptor = HistoryCommandDecryptor(EncryptionHelper())
        // Every helper below gets the same pair: the settings-based decryptor first and the
        // history-command decryptor second.
        val secondDecryptor = ModelDecryptor(commandDecryptor)
        // A separate decryptor helper for each model type
        val groupDecryptorHelper = ModelDecryptorHelper(modelDecryptor, secondDecryptor)
        val hostDecryptorHelper = ModelDecryptorHelper(modelDecryptor, secondDecryptor)
        val proxyDecryptorHelper = ModelDecryptorHelper(modelDecryptor, secondDecryptor)
        val snippetDecryptorHelper = ModelDecryptorHelper(modelDecryptor, secondDecryptor)
        val tagDecryptorHelper = ModelDecryptorHelper(modelDecryptor, secondDecryptor)
        val identityDecryptorHelper = ModelDecryptorHelper(modelDecryptor, secondDecryptor)
        val sshConfigDecryptorHelper = ModelDecryptorHelper(modelDecryptor, secondDecryptor)
        // Each output list is presized to the input count, since exactly one remote object is
        // added per input model.
        val groups: MutableList<GroupRemote> = ArrayList(bulkModelFullData.groups.size)
        for (group in bulkModelFullData.groups) {
            // decrypt runs before GroupRemote is built, so label and the other fields are read
            // after decryption has been applied to this object.
            groupDecryptorHelper.decrypt(group, GroupFullData::class.java)
            groups.add(
                GroupRemote(
                    group.id.toLong(),
                    group.sshConfigId?.id?.toLong(),
                    group.telnetConfigId?.id?.toLong(),
                    group.updatedAt,
                    group.parentGroupId(),
                    group.label,
                    isShared = false
                )
            )
        }
        val hosts: MutableList<HostRemote> = ArrayList(bulkModelFullData.hosts.size)
        for (host in bulkModelFullData.hosts) {
            // The group reference is flattened to its id, e.g. a host in group 5 gets 5L and a
            // host with no group gets null.
            hostDecryptorHelper.decrypt(host, HostFullData::class.java)
            hosts.add(
                HostRemote(
                    host.address,
                    host.label,
                    host.osName,
                    host.icon,
                    host.sshConfig?.id?.toLong(),
                    host.telnetConfig?.id?.toLong(),
                    host.group?.id?.toLong(),
                    host.id.toLong(),
                    host.updatedAt,
                    host.interactionDate,
                    host.backspaceType,
                    isShared = false
                )
            )
        }

        val sshConfigs: MutableList<SshConfigRemote> =
            ArrayList(bulkModelFullData.sshConfigs.size)
        for (sshConfig in bulkModelFullData.sshConfigs) {
            // Identity, proxy and startup snippet are referenced by id only, so those objects
            // travel in their own lists.
            sshConfigDecryptorHelper.decrypt(sshConfig, SshConfigFullData::class.java)
            sshConfigs.add(
                SshConfigRemote(
                    sshConfig.colorScheme,
                    sshConfig.port,
                    sshConfig.fontSize,
                    sshConfig.isStrictHostKeyCheck,
                    sshConfig.isUseSshKey,
                    sshConfig.timeout,
                    sshConfig.isIsForwardPorts,
                    sshConfig.keepAlivePackages,
                    sshConfig.charset,
                    sshConfig.isCursorBlink,
                    sshConfig.isUseMosh,
                    sshConfig.mMoshServerCommand,
                    sshConfig.identityId?.id?.toLong(),
                    sshConfig.proxyId?.id?.toLong(),
                    sshConfig.startupSnippetId?.id?.toLong(),
                    sshConfig.id.toLong(),
                    sshConfig.updatedAt,
                    sshConfig.mEnvVariables,
                    sshConfig.useAgentForwarding,
                    isShared = false
                )
            )
        }

        val snippets: MutableList<SnippetRemote> = ArrayList(bulkModelFullData.snippets.size)
        for (snippet in bulkModelFullData.snippets) {
            snippetDecryptorHelper.decrypt(snippet, SnippetFullData::class.java)
            snippets.add(
                SnippetRemote(
                    snippet.label,
                    snippet.expression,
                    snippet.autoClose,
                    snippet.id.toLong(),
                    snippet.updatedAt,
                    isShared = false
                )
            )
        }

        val proxies: MutableList<ProxyRemote> = ArrayList(bulkModelFullData.proxies.size)
        for (proxy in bulkModelFullData.proxies) {
            proxyDecryptorHelper.decrypt(proxy, ProxyFullData::class.java)
            proxies.add(
                ProxyRemote(
                    proxy.type,
                    proxy.hostname,
                    proxy.port,
                    proxy.identityId?.id?.toLong(),
                    proxy.id.toLong(),
                    proxy.updatedAt,
                    isShared = false
                )
            )
        }

        val identities: MutableList<IdentityRemote> =
            ArrayList(bulkModelFullData.sshIdentities.size)
        for (identity in bulkModelFullData.sshIdentities) {
            identityDecryptorHelper.decrypt(identity, IdentityFullData::class.java)
            identities.add(
                IdentityRemote(
                    identity.username,
                    identity.label,
                    identity.password,
                    identity.sshKeyId?.id?.toLong(),
                    identity.id.toLong(),
                    identity.updatedAt,
                    identity.isVisible,
                    isShared = false
                )
            )
        }

        val tags: MutableList<TagRemote> = ArrayList(bulkModelFullData.tags.size)
        for (tag in bulkModelFullData.tags) {
            tagDecryptorHelper.decrypt(tag, TagFullData::class.java)
            tags.add(
                TagRemote(
                    tag.label,
                    tag.id.toLong(),
                    tag.updatedAt,
                    isShared = false
                )
            )
        }

        // The constructor takes fifteen positional lists; seven are filled and eight are sent
        // empty, so the argument order must match the constructor's parameter order exactly.
        return DeactivateTeamRequestBody(
            groups,
            sshConfigs,
            emptyList(),
            hosts,
            identities,
            emptyList(),
            tags,
            emptyList(),
            emptyList(),
            proxies,
            snippets,
            emptyList(),
            emptyList(),
            emptyList(),
            emptyList()
        )
    }

    /**
     * Fails fast with IllegalStateException when no key or no authorization is stored, which
     * startDowngrade reports through its general catch.
     */
    private suspend fun pullBulkModelFullData(): BulkModelFullData {
        val apiKey = TermiusStorage.getInstance().apiKey

        if (apiKey == null || apiKey.authorization == null) {
            throw IllegalStateException("Apikey is incorrect")
        }

        val syncRestInterface = RetrofitHelper.getAuthSyncRestInterface(apiKey)
        return syncRestInterface.requestUserSharedDataForDeactivate()
    }

    /**
     * Returns quietly without posting when the key or its authorization is missing. Otherwise it
     * posts the request and copies the returned account and team state into local storage.
     */
    private suspend fun deactivateTeamTrial(request: DeactivateTeamRequestBody) {
        val apiKey = TermiusStorage.getInstance().apiKey

        if (apiKey == null || apiKey.authorization == null) {
            return
        }

        val syncRestInterface = RetrofitHelper.getAuthSyncRestInterface(apiKey)
        val body: BulkAccountResponse = syncRestInterface.postDeactivateTeamTrial(request)

        // Edits are buffered in editor and written only by apply below; when the response has no
        // account, apply commits an empty edit.
        val termiusStorage = TermiusStorage.getInstance()
        val sharedPreferences = termiusStorage.preferences
        val editor = sharedPreferences.edit()
        val account = body.account
        if (account != null) {
            TermiusStorage.getInstance().setPlanType(account.planType)
            editor.putString("key_account_now", account.now)
            editor.putString("key_account_user_type", account.userType)
            // When a period is present both bounds are written; when it is absent both are
            // removed, so bounds from an earlier period do not remain.
            if (account.currentPeriod != null) {
                editor.putString(
                    "key_user_account_period_from",
                    account.currentPeriod.from
                )
                editor.putString(
                    "key_user_account_period_until",
                    account.currentPeriod.until
                )
            } else {
                editor.remove("key_user_account_period_from")
                editor.remove("key_user_account_period_until")
            }

            // The elvis branch runs only when authorizedFeatures is null, because the let block
            // yields Unit; if the features exist but the flag is null, the stored key is left as
            // it was.
            account.authorizedFeatures?.let {
                if (it.showCreateTeamPromotions != null) {
                    editor.putBoolean(
                        "authorized_feature_show_create_team_promo",
                        it.showCreateTeamPromotions
                    )
                }
            } ?: editor.remove("authorized_feature_show_create_team_promo")

            // putString returns the editor, which is never null, so the key is removed only when
            // expiredScreenType itself is null.
            account.expiredScreenType?.let {
                editor.putString("expired_screen_type", it)
            } ?: editor.remove("expired_screen_type")

            // With a team, its name and owner are written as bytes to key-value storage under
            // fixed keys, the owner flag goes to preferences, and analytics gets the team id.
            val team = body.team
            if (team != null) {
                TermiusStorage.getInstance()
                    .keyValueStorage
                    .write(
                        "7465616D5F696E666F5F6E616D65",
                        team.name.toByteArray()
                    )
                TermiusStorage.getInstance()
                    .keyValueStorage
                    .write(
                        "7465616D5F696E666F5F6F776E6572",
                        team.owner.toByteArray()
                    )
                editor.putBoolean("key_is_team_owner", team.isOwner)

                AnalyticsTracker.getInstance().setTeamId(team.id)
            } else {
                // No team on the account: clear the stored team data
                TermiusStorage.getInstance().keyValueStorage.remove("7465616D5F696E666F5F6E616D65")
                TermiusStorage.getInstance().keyValueStorage.remove("7465616D5F696E666F5F6F776E6572")
                // This branch removes two more keys than the team branch writes, so team entries
                // kept in key-value storage beyond name and owner are cleared too.
                TermiusStorage.getInstance().keyValueStorage.remove("7465616D5F72656D6F74655F656E6372797074696F6E5F6B6579")
                TermiusStorage.getInstance().keyValueStorage.remove("7465616D5F6F776E65725F7075626C69635F6B6579")
                editor.remove("key_is_team_owner")

                // Analytics drops its team association to match the cleared storage.
                AnalyticsTracker.getInstance().resetTeam()
            }

            // Pro mode is updated from the account whether or not a team came back.
            TermiusStorage.getInstance().setProMode(account.proMode)
        }
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        editor.apply()

        // Refreshes the host and group view once storage is updated; this runs even when the
        // response carried no account.
        HostGroupsFragmentHelper().refresh()
    }
}
