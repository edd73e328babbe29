/*
 * Builds one shared Split client for the current user and runs the caller's goFurther continuation
 * at most once. It runs when the client is already ready, reports ready, reports a readiness
 * timeout, or a three-second timer fires, whichever comes first. initSplitClient starts that
 * timer, destroys any earlier client, derives the user key from stored preferences, builds the
 * client, and then either completes at once or registers two event listeners. Every path ends in
 * one TimeoutTrigger, whose shared AtomicBoolean lets only the first caller cancel the timer and
 * invoke goFurther.
 */
package com.server.auditor.ssh.client.app

import android.text.TextUtils
import com.valmenex.terminal.utils.logging.CrashReporter
import com.server.auditor.ssh.client.R
import io.split.android.client.SplitClient
import io.split.android.client.SplitClientConfig
import io.split.android.client.SplitFactoryBuilder
import io.split.android.client.api.Key
import io.split.android.client.events.SplitEvent
import io.split.android.client.events.SplitEventTask
import timber.log.Timber
import java.io.IOException
import java.net.URISyntaxException
import java.util.UUID
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object SplitClientManager {

    /**
     * Null until a build succeeds, and null again after destroyClient, so getSplitClient callers
     * must handle null, for example after the build threw one of the caught exceptions.
     */
    private var splitClient: SplitClient? = null

    fun getSplitClient(): SplitClient? {
        return splitClient
    }

    /**
     * goFurther may run synchronously, from the timer coroutine or from an SDK event callback, so
     * callers should not assume which thread runs it.
     */
    fun initSplitClient(goFurther: () -> Unit) {
        val scope = CoroutineScope(SupervisorJob())

        val completed = AtomicBoolean(false)
        // lateinit lets the trigger refer to a job that is created after it; the lambda reads the
        // job only on completion, and by then it is assigned.
        lateinit var timeoutJob: Job
        val timeoutTrigger = TimeoutTrigger(completed, { timeoutJob }, goFurther)
        // Go further anyway if the SDK has not become ready in time
        timeoutJob = scope.launch {
            delay(3000L)
            timeoutTrigger(true)
        }

        // The earlier client is destroyed first, so each call rebuilds the client from the current
        // preferences.
        destroyClient()

        if (splitClient == null) {

            val start = System.currentTimeMillis()

            val preferences = TermiusStorage.getInstance().getInsensitiveKeyValueRepository()
            // -1 means no signed-in profile id is stored.
            val userId = preferences.getInt("user_profile_user_id", -1)
            var splitKey = preferences.getString(
                TermiusApplication.SPLIT_USER_KEY,
                ""
            )
            // A signed-in user is identified by the profile id, anyone else by a stored random id
            if (userId != -1) {
                splitKey = userId.toString()
            }
            // Example: with no profile id and no stored key, a random UUID is generated and
            // persisted, so later calls reuse the same identity.
            if (TextUtils.isEmpty(splitKey)) {
                splitKey = UUID.randomUUID().toString()
                preferences.edit().putString(TermiusApplication.SPLIT_USER_KEY, splitKey).apply()
            }

            val splitApiKey = TermiusApplication.getTermiusAppContext().getString(R.string.split_key)
            val builder = SplitClientConfig.builder()
            // The ready and connection timeouts use the same 3000 value as the fallback timer's
            // delay.
            builder.featuresRefreshRate(30)
            builder.ready(3000)
            builder.connectionTimeout(3000)
            val splitConfig = builder.build()
            Timber.d("Split user: %s", splitKey)
            // Creating a Key Object
            val generalUser =
                Key(splitKey, null)
            // If the build fails with one of the four caught types, the error is logged and
            // reported, splitClient stays null, no listener is registered, and only the timer can
            // complete.
            try {
                splitClient = SplitFactoryBuilder.build(splitApiKey, generalUser, splitConfig, TermiusApplication.getTermiusAppContext()).client()
            } catch (e: IOException) {
                Timber.e(e)
                CrashReporter.reportException(e)
            } catch (e: InterruptedException) {
                Timber.e(e)
                CrashReporter.reportException(e)
            } catch (e: TimeoutException) {
                Timber.e(e)
                CrashReporter.reportException(e)
            } catch (e: URISyntaxException) {
                Timber.e(e)
                CrashReporter.reportException(e)
            }

            // If both events arrive, or an event arrives after the timer fired, the trigger
            // ignores every call after the first.
            splitClient?.let { client ->
                if (client.isReady) {
                    Timber.d("Split isReady")
                    timeoutTrigger.complete()
                } else {

                    // Wait for the SDK to become ready or to time out
                    client.on(SplitEvent.SDK_READY, SdkReadyListener(timeoutTrigger))
                    client.on(SplitEvent.SDK_READY_TIMED_OUT, SdkTimeoutListener(timeoutTrigger))
                }
            }


            Timber.d("SplitInit time %d", System.currentTimeMillis() - start)
        } else {
            timeoutTrigger.complete()
        }
    }

    private fun destroyClient() {
        splitClient?.destroy()
        splitClient = null
    }

    private class SdkReadyListener(private val timeoutTrigger: TimeoutTrigger): SplitEventTask() {

        /**
         * All work is done in onPostExecutionView; this callback is left empty.
         */
        override fun onPostExecution(client: SplitClient?) {}

        override fun onPostExecutionView(client: SplitClient?) {
            Timber.d("SplitEvent.SDK_READY")
            timeoutTrigger.complete()
        }
    }

    private class SdkTimeoutListener(private val timeoutTrigger: TimeoutTrigger): SplitEventTask() {

        override fun onPostExecution(client: SplitClient?) {}

        override fun onPostExecutionView(client: SplitClient?) {
            Timber.d("SplitEvent.SDK_READY_TIMED_OUT")
            timeoutTrigger.complete()
        }
    }

    /**
     * Also callable as a function, so the timer coroutine can invoke it with true to log that the
     * timeout won.
     */
    private class TimeoutTrigger(
        private val completed: AtomicBoolean,
        private val timeoutJob: () -> Job,
        private val goFurther: () -> Unit
    ) : (Boolean) -> Unit {

        override fun invoke(v: Boolean) {
            complete(v)
        }

        fun complete(isTimeout: Boolean = false) {
            // getAndSet makes the check and the marking one atomic step, so concurrent calls from
            // the timer and the listeners let only one through.
            if (!completed.getAndSet(true)) {
                Timber.d("Is timeout %b", isTimeout)

                // When an SDK event wins, this stops the pending fallback timer.
                timeoutJob().cancel()
                goFurther()
            }
        }

    }
}
