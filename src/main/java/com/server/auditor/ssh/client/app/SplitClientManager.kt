package com.server.auditor.ssh.client.app

import android.text.TextUtils
import com.valmenex.terminal.utils.logging.ExceptionReporter
import com.server.auditor.ssh.client.R
import i.a.a.a.j_2
import i.a.a.a.k_2
import i.a.a.a.n_2
import i.a.a.a.w.b
import i.a.a.a.w.c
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

    private var splitClient: j_2? = null

    fun getSplitClient(): j_2? {
        return splitClient
    }

    fun initSplitClient(goFurther: () -> Unit) {
        val scope = CoroutineScope(SupervisorJob())

        val completed = AtomicBoolean(false)
        // lateinit lets the trigger capture the job before it exists; the lambda reads it only
        // when complete() runs.
        lateinit var timeoutJob: Job
        val timeoutTrigger = TimeoutTrigger(completed, { timeoutJob }, goFurther)
        // Go further anyway if the SDK has not become ready in time
        timeoutJob = scope.launch {
            delay(3000L)
            timeoutTrigger(true)
        }

        // Any previous client is destroyed first, so splitClient is always null here and the else
        // branch below is not reached.
        destroyClient()

        if (splitClient == null) {

            val start = System.currentTimeMillis()

            val preferences = TermiusStorage.getInstance().getInsensitiveKeyValueRepository()
            val userId = preferences.getInt("user_profile_user_id", -1)
            var splitKey = preferences.getString(
                TermiusApplication.SPLIT_USER_KEY,
                ""
            )
            // A signed-in user is identified by the profile id, anyone else by a stored random id
            if (userId != -1) {
                splitKey = userId.toString()
            }
            // The random id is persisted so an anonymous user keeps the same key across launches.
            if (TextUtils.isEmpty(splitKey)) {
                splitKey = UUID.randomUUID().toString()
                preferences.edit().putString(TermiusApplication.SPLIT_USER_KEY, splitKey).apply()
            }

            val splitApiKey = TermiusApplication.getTermiusAppContext().getString(R.string.split_key)
            val builder = k_2.y()
            builder.b(30)
            builder.a(3000)
            builder.c(3000)
            val splitConfig = builder.a()
            r.a.a.a("Split user: %s", splitKey)
            // Creating a Key Object
            val generalUser =
                i.a.a.a.u.a(splitKey, null)
            // On any listed exception splitClient stays null, no listener is registered and only
            // the 3000 ms timer releases goFurther.
            try {
                splitClient = n_2.a(splitApiKey, generalUser, splitConfig, TermiusApplication.getTermiusAppContext()).c()
            } catch (e: IOException) {
                r.a.a.b(e)
                ExceptionReporter.report(e)
            } catch (e: InterruptedException) {
                r.a.a.b(e)
                ExceptionReporter.report(e)
            } catch (e: TimeoutException) {
                r.a.a.b(e)
                ExceptionReporter.report(e)
            } catch (e: URISyntaxException) {
                r.a.a.b(e)
                ExceptionReporter.report(e)
            }

            splitClient?.let { client ->
                if (client.b()) {
                    r.a.a.a("Split isReady")
                    timeoutTrigger.complete()
                } else {

                    // Wait for the SDK to become ready or to time out
                    client.a(b.SDK_READY, SdkReadyListener(timeoutTrigger))
                    client.a(b.SDK_READY_TIMED_OUT, SdkTimeoutListener(timeoutTrigger))
                }
            }


            r.a.a.a("SplitInit time %d", System.currentTimeMillis() - start)
        } else {
            timeoutTrigger.complete()
        }
    }

    private fun destroyClient() {
        splitClient?.a()
        splitClient = null
    }

    private class SdkReadyListener(private val timeoutTrigger: TimeoutTrigger): c() {

        override fun a(client: j_2?) {}

        override fun b(client: j_2?) {
            r.a.a.a("SplitEvent.SDK_READY")
            timeoutTrigger.complete()
        }
    }

    private class SdkTimeoutListener(private val timeoutTrigger: TimeoutTrigger): c() {

        override fun a(client: j_2?) {}

        override fun b(client: j_2?) {
            r.a.a.a("SplitEvent.SDK_READY_TIMED_OUT")
            timeoutTrigger.complete()
        }
    }

    private class TimeoutTrigger(
        private val completed: AtomicBoolean,
        private val timeoutJob: () -> Job,
        private val goFurther: () -> Unit
    ) : (Boolean) -> Unit {

        override fun invoke(v: Boolean) {
            complete(v)
        }

        fun complete(isTimeout: Boolean = false) {
            // getAndSet makes only the first caller win, so the timer, the ready listener and the
            // timed-out listener together run goFurther once.
            if (!completed.getAndSet(true)) {
                r.a.a.a("Is timeout %b", isTimeout)

                // The timer is cancelled so it cannot log a false timeout after completion.
                timeoutJob().cancel()
                goFurther()
            }
        }

    }
}
