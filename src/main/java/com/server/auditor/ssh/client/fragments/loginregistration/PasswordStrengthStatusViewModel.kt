package com.server.auditor.ssh.client.fragments.loginregistration

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.switchMap
import com.valmenex.terminal.utils.logging.CrashReporter
import com.nulabinc.zxcvbn.Strength
import com.nulabinc.zxcvbn.Zxcvbn
import com.server.auditor.ssh.client.encryption.HexEncoder
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import java.security.MessageDigest
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Strength measurement runs through strengthResult and breach lookup runs through
 * startPasswordBreachChecking; the two never share state. Only one breach lookup job is kept at a
 * time.
 */
class PasswordStrengthStatusViewModel : ViewModel() {
    private var job: Job? = null
    private val supervisorJob = SupervisorJob()
    private val scope = CoroutineScope(this.supervisorJob + Dispatchers.Main)
    /**
     * A single-thread pool, so the network lookups in requestBreachCount run one at a time, off
     * the main thread.
     */
    private val dispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()
    private val passwordInput: MutableLiveData<String> = MutableLiveData()
    val strengthResult: LiveData<Strength?> =
        passwordInput.switchMap { createStrengthFlow(it).asLiveData() }
    var status: Int = STATUS_LOADED
    /**
     * The registration mode's variant ("baseline", "restricted-registration", ...) that the screens
     * compare, taken from the password checker when it is set.
     */
    var password: String = EMPTY_STRING
    /**
     * Setting a checker copies its getTreatment() into password; clearing it resets password to
     * EMPTY_STRING.
     */
    var passwordChecker: PasswordRegistrationMode.Default? = null
        set(value) {
            field = value
            password = value?.getTreatment() ?: EMPTY_STRING
        }

    init {
        // passwordChecker is still null here, so the first strength emitted is for the empty
        // string.
        passwordInput.value = password
    }

    override fun onCleared() {
        // Cancels only the current breach lookup; scope and dispatcher are left as they are.
        job?.cancel()
        super.onCleared()
    }

    fun cancelBreachCheck() {
        job?.cancel()
        job = null
    }

    /**
     * on passwordInput update we create new flow chain
     */
    fun updatePassword(password: String) {
        passwordInput.value = password
    }

    private fun createStrengthFlow(password: String): Flow<Strength?> {
        return flow {
            coroutineScope {
                emit(measureStrength(password))
            }
        }
    }

    /**
     * Returns null instead of throwing. A NumberFormatException is only logged, while any other
     * exception is also sent to CrashReporter.
     */
    private suspend fun measureStrength(password: String): Strength? {
        return withContext(Dispatchers.Default) {
            var result: Strength? = null
            try {
                result = Zxcvbn().measure(password)
            } catch (e: NumberFormatException) {
                Timber.e(e)
            } catch (e: Exception) {
                Timber.e(e)
                CrashReporter.reportException(e)
            }

            return@withContext result
        }
    }

    private suspend fun requestBreachCount(password: String): Int {
        return withContext(dispatcher) {
            // An empty password skips the network and keeps BREACHES_UNKNOWN, which is also
            // returned when any Throwable is caught.
            var result = BREACHES_UNKNOWN

            try {
                if (password.isNotEmpty()) {
                    val haveIBeenPwnedRestInterface =
                        RetrofitHelper.getHaveIBeenPwnedRestInterface()
                    val sha1String = getSha1String(password)
                    // Only the hash prefix is sent; the response lists the matching hash suffixes.
                    val response = haveIBeenPwnedRestInterface
                        .requestHashes(sha1String.substring(0, 5)).execute()

                    // A match gives BREACHES_COUNT (1), not a real count. An unsuccessful or
                    // non-matching response gives BREACHES_NONE (0).
                    result =
                        if (response.isSuccessful && response.body()?.contains(sha1String.substring(
                                6
                            )) == true
                        ) BREACHES_COUNT else BREACHES_NONE
                }
            } catch (t: Throwable) {
                CrashReporter.reportException(t)
            }

            return@withContext result
        }
    }

    /**
     * Hashes the UTF-8 bytes of the password with SHA-1, then hex-encodes the digest.
     */
    private fun getSha1String(password: String): String {
        val bytes = MessageDigest
            .getInstance("SHA1")
            .digest(password.toByteArray(Charsets.UTF_8))
        return HexEncoder.encode(bytes)
    }

    fun startPasswordBreachChecking(password: String, callback: (Int) -> Unit) {
        // Cancelling the earlier job means a slow old lookup can't call back after a newer one has
        // started.
        job?.cancel()
        job =  scope.launch {
            if (!isActive) {
                return@launch
            }
            val passwordBreaches = withContext(dispatcher) {
                requestBreachCount(password)
            }

            // Skips the callback if the job was cancelled during the lookup. When it does run, the
            // callback runs on Dispatchers.Main with -1, 0 or 1.
            if (isActive) {
                callback.invoke(passwordBreaches)
            }
        }
    }

    companion object {
        /**
         * These three values are the results passed to the breach callback.
         */
        const val BREACHES_COUNT = 1
        const val BREACHES_NONE = 0
        const val BREACHES_UNKNOWN = -1
        const val STATUS_LOADED = 109

        const val EMPTY_STRING = ""
    }
}
