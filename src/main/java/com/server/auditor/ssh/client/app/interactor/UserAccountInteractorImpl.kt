/*
 * Turns stored account preferences into a Subscription value and publishes it through LiveData,
 * rebuilding it when the account type or the stored reference time changes. getUserAccount sets an
 * EmptyAccount placeholder, then builds the real value on a background coroutine, posts it, and
 * only then registers the preferences listener; release removes that listener.
 * createSpecificUserAccount picks the subscription kind from the stored type string and, for
 * active kinds, fills in the remaining days, hours, minutes and period percent from the stored
 * period dates. For some expired kinds it may first ask the callback, on the main thread, to show
 * a trial promo.
 */
package com.server.auditor.ssh.client.app.interactor

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.valmenex.terminal.utils.logging.CrashReporter
import com.server.auditor.ssh.client.app.AppPreferences
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage
import com.server.auditor.ssh.client.models.EmptyAccount
import com.server.auditor.ssh.client.models.FreeAccount
import com.server.auditor.ssh.client.models.GitHubStudentAccount
import com.server.auditor.ssh.client.models.GitHubTeacherAccount
import com.server.auditor.ssh.client.models.PremiumAccount
import com.server.auditor.ssh.client.models.Subscription
import com.server.auditor.ssh.client.models.TeamManagerInfo
import com.server.auditor.ssh.client.models.TeamOwnerAccount
import com.server.auditor.ssh.client.models.TrialAccount
import com.server.auditor.ssh.client.models.UnknownAccount
import com.server.auditor.ssh.client.utils.DateFormatUtils
import java.text.ParseException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The repository serves as the source for string and boolean preferences and also as the object
 * the change listener registers with; the callback is only used for the trial promo.
 */
class UserAccountInteractorImpl(
    private val userAccountRepository: AppPreferences,
    private val keyValueStorage: KeyValueStorage,
    private val callback: UserAccountInteractor.Listener
) : UserAccountInteractor {

    /**
     * Holds the latest built subscription; it is assigned with value only on the first call and
     * with postValue from background coroutines.
     */
    private val accountLiveData: MutableLiveData<Subscription> = MutableLiveData()
    /**
     * SupervisorJob keeps one failed rebuild from cancelling the scope, so later launches still
     * run.
     */
    private val supervisorJob = SupervisorJob()
    /**
     * Work runs on Dispatchers.Default, which is why results are delivered with postValue rather
     * than by setting value.
     */
    private val scope = CoroutineScope(Dispatchers.Default + supervisorJob)
    /**
     * Ensures the EmptyAccount placeholder is assigned only once; later calls keep the current
     * value while a fresh one is computed.
     */
    private var loaded = false
    /**
     * The latest rebuild coroutine, reset to null once it has posted its result.
     */
    private var job: Job? = null

    private val preferencesListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == "key_account_now" || key == "key_account_user_type") {
                // Cancels any pending rebuild before launching the replacement.
                job?.cancel()
                job = scope.launch {
                    accountLiveData.postValue(createSpecificUserAccount())
                    job = null
                }
            }
        }


    override fun getUserAccount(): LiveData<Subscription> {
        if (!loaded) {
            // Assigning value directly must happen on the main thread, so this method has to be
            // called there; observers see EmptyAccount until the background result is posted.
            accountLiveData.value = EmptyAccount()
            loaded = true
        }
        job = scope.launch {
            accountLiveData.postValue(createSpecificUserAccount())
            job = null
            // Registering after the first post means updates from the listener only follow an
            // initial value built from the current preferences.
            userAccountRepository.registerOnSharedPreferenceChangeListener(preferencesListener)
        }
        return accountLiveData
    }

    /**
     * Undoes the listener registration made in getUserAccount.
     */
    override fun release() {
        userAccountRepository.unregisterOnSharedPreferenceChangeListener(preferencesListener)
    }

    // share of the subscription period that is still left, in percent
    private fun getPeriodPercent(): Int {
        // Stays 100 when no start date is stored or a date fails to parse.
        var percentLeft = 100
        val periodFrom = userAccountRepository.getString("key_user_account_period_from", "") as String
        val periodUntil = userAccountRepository.getString("key_user_account_period_until", "") as String
        try {
            if (periodFrom.isNotEmpty()) {
                val now: Long = System.currentTimeMillis()
                // Despite the names, these values are spans in milliseconds, not days.
                val daysFromRegToNow: Long = now - DateFormatUtils.parseMillis(periodFrom)
                val daysFromNowToPremiumExpiration = DateFormatUtils.parseMillis(periodUntil) - now
                val allDays: Long = daysFromNowToPremiumExpiration + daysFromRegToNow
                // The condition reduces to time left being positive. Example: start 10 days ago
                // and end 30 days ahead give allDays of 40 days and 100 * 30 / 40 = 75.
                percentLeft = if (allDays - daysFromRegToNow > 0) {
                    (100f * daysFromNowToPremiumExpiration / allDays).toInt()
                } else {
                    0
                }
            }
        } catch (e: ParseException) {
            CrashReporter.reportException(e)
        }
        return percentLeft
    }

    /**
     * Counts whole hours until the period end, measured from the stored key_account_now time when
     * present and from the device clock otherwise. Returns -1 when the period has ended or a date
     * fails to parse. Example: 7,200,000 ms gives 2. The result is a total, not a remainder, so 90
     * minutes left gives 1 here and 90 from getMinutesLeft.
     */
    private fun getHoursLeft(): Long {
        val periodUntil = userAccountRepository.getString("key_user_account_period_until", "") as String
        val now = userAccountRepository.getString("key_account_now", "") as String
        var hours: Long = -1
        try {
            val millis: Long = if (now.isEmpty()) {
                DateFormatUtils.parseMillis(periodUntil) - System.currentTimeMillis()
            } else {
                DateFormatUtils.parseMillis(periodUntil) - DateFormatUtils.parseMillis(now)
            }
            if (millis > 0) {
                hours = millis / 1000 / 60 / 60
            }
        } catch (e: ParseException) {
            CrashReporter.reportException(e)
        }
        return hours
    }

    /**
     * Follows the same rules as getHoursLeft but returns total minutes; 150,000 ms truncates to 2.
     */
    private fun getMinutesLeft(): Long {
        val periodUntil = userAccountRepository.getString("key_user_account_period_until", "") as String
        val now = userAccountRepository.getString("key_account_now", "") as String
        var minutes: Long = -1
        try {
            val millis: Long = if (now.isEmpty()) {
                DateFormatUtils.parseMillis(periodUntil) - System.currentTimeMillis()
            } else {
                DateFormatUtils.parseMillis(periodUntil) - DateFormatUtils.parseMillis(now)
            }
            if (millis > 0) {
                minutes = millis / 1000 / 60
            }
        } catch (e: ParseException) {
            CrashReporter.reportException(e)
        }
        return minutes
    }

    /**
     * Unlike the hour and minute helpers, this returns 0 when no end date is stored or the period
     * has ended, and -1 only when parsing fails; the conversion is left to
     * DateFormatUtils.millisToDays.
     */
    private fun getDaysLeft(): Long {
        val periodUntil = userAccountRepository.getString("key_user_account_period_until", "") as String
        val now = userAccountRepository.getString("key_account_now", "") as String
        var days: Long = 0
        if (periodUntil.isNotEmpty()) {
            try {
                val millis: Long = if (now.isEmpty()) {
                    DateFormatUtils.parseMillis(periodUntil) - System.currentTimeMillis()
                } else {
                    DateFormatUtils.parseMillis(periodUntil) - DateFormatUtils.parseMillis(now)
                }
                if (millis > 0) {
                    days = DateFormatUtils.millisToDays(millis)
                }
            } catch (e: ParseException) {
                days = -1
                CrashReporter.reportException(e)
            }
        }
        return days
    }

    /**
     * The first matching branch wins, so the storage check overrides any type string. Active kinds
     * carry days, hours, minutes and percent from the helpers; expired kinds use -1 days and
     * zeros.
     */
    private suspend fun createSpecificUserAccount(): Subscription {
        val userAccountValue = userAccountRepository.getString("key_account_user_type", "")
        // An empty read for this storage key yields UnknownAccount whatever the stored type string
        // is.
        val storedValueMissing = keyValueStorage.read("6170695F757365726E616D65", byteArrayOf()).isEmpty()
        val userAccountType: Subscription

        userAccountType = when {
            storedValueMissing  -> {
                UnknownAccount()
            }
            "Premium" == userAccountValue -> {
                val days: Long = getDaysLeft()
                val hours: Long = getHoursLeft()
                val minutes: Long = getMinutesLeft()
                val percent = getPeriodPercent()
                Timber.d("account type is premium days=" + days + ", hours=" + hours + ", percent=" + percent)
                PremiumAccount(true, days, hours, minutes, percent)
            }
            "Premium expired" == userAccountValue -> {
                Timber.d("account type is premium expired")
                PremiumAccount(false, -1, 0, 0, 0)
            }
            "Free" == userAccountValue -> {
                FreeAccount()
            }
            "Trial" == userAccountValue -> {
                val days: Long = getDaysLeft()
                val hours: Long = getHoursLeft()
                val minutes: Long = getMinutesLeft()
                val percent = getPeriodPercent()
                // Trial and team kinds also carry text read from the shared storage instance.
                // String(bytes) decodes with the platform default charset, and the empty default
                // array gives an empty string.
                val storedBytes = TermiusStorage.getInstance().keyValueStorage.read(
                    "7465616D5F696E666F5F6E616D65", byteArrayOf()
                )
                val storedText = String(storedBytes)
                TrialAccount(true, days, hours, minutes, percent, storedText)
            }
            "Trial expired" == userAccountValue -> {
                // The promo check finishes before the expired value is returned, so any promo is
                // requested before observers receive the new subscription.
                handleGetTrialStatusRequest()
                TrialAccount(false, -1, 0, 0, 0)
            }
            "Team Trial owner expired" == userAccountValue -> {
                val storedBytes = TermiusStorage.getInstance().keyValueStorage.read(
                    "7465616D5F696E666F5F6E616D65", byteArrayOf()
                )
                val storedText = String(storedBytes)
                TeamOwnerAccount(false, -1, 0, 0, 0, storedText)
            }
            "Team owner" == userAccountValue -> {
                val days: Long = getDaysLeft()
                val hours: Long = getHoursLeft()
                val minutes: Long = getMinutesLeft()
                val percent = getPeriodPercent()
                val storedBytes = TermiusStorage.getInstance().keyValueStorage.read(
                    "7465616D5F696E666F5F6E616D65", byteArrayOf()
                )
                val storedText = String(storedBytes)
                TeamOwnerAccount(true, days, hours, minutes, percent, storedText)
            }
            "Team member" == userAccountValue -> {
                val days: Long = getDaysLeft()
                val hours: Long = getHoursLeft()
                val minutes: Long = getMinutesLeft()
                val percent = getPeriodPercent()
                val storedBytes = TermiusStorage.getInstance().keyValueStorage.read(
                    "7465616D5F696E666F5F6E616D65", byteArrayOf()
                )
                val storedText = String(storedBytes)
                // Team member kinds add a second stored text alongside the first one.
                val extraStoredBytes = TermiusStorage.getInstance().keyValueStorage.read(
                    "7465616D5F696E666F5F6F776E6572", byteArrayOf()
                )
                val extraStoredText = String(extraStoredBytes)
                TeamManagerInfo(true, days, hours, minutes, percent, storedText, extraStoredText)
            }
            "Team owner expired" == userAccountValue -> {
                val storedBytes = TermiusStorage.getInstance().keyValueStorage.read(
                    "7465616D5F696E666F5F6E616D65", byteArrayOf()
                )
                val storedText = String(storedBytes)
                TeamOwnerAccount(false, -1, 0, 0, 0, storedText)
            }
            "Team member expired" == userAccountValue -> {
                val storedBytes = TermiusStorage.getInstance().keyValueStorage.read(
                    "7465616D5F696E666F5F6E616D65", byteArrayOf()
                )
                val storedText = String(storedBytes)
                val extraStoredBytes = TermiusStorage.getInstance().keyValueStorage.read(
                    "7465616D5F696E666F5F6F776E6572", byteArrayOf()
                )
                val extraStoredText = String(extraStoredBytes)
                TeamManagerInfo(false, -1, 0, 0, 0, storedText, extraStoredText)
            }
            "GitHub student" == userAccountValue -> {
                val days: Long = getDaysLeft()
                val hours: Long = getHoursLeft()
                val minutes: Long = getMinutesLeft()
                val percent = getPeriodPercent()
                GitHubStudentAccount(true, days, hours, minutes, percent)
            }
            "GitHub student expired" == userAccountValue -> {
                handleGetTrialStatusRequest()
                GitHubStudentAccount(false, -1, 0, 0, 0)
            }
            "GitHub teacher" == userAccountValue -> {
                val days: Long = getDaysLeft()
                val hours: Long = getHoursLeft()
                val minutes: Long = getMinutesLeft()
                val percent = getPeriodPercent()
                GitHubTeacherAccount(true, days, hours, minutes, percent)
            }
            "GitHub teacher expired" == userAccountValue -> {
                handleGetTrialStatusRequest()
                GitHubTeacherAccount(false, -1, 0, 0, 0)
            }
            "" == userAccountValue -> {
                EmptyAccount()
            }
            else -> {
                EmptyAccount()
            }
        }
        Timber.d("account type is $userAccountType")
        return userAccountType
    }

    /**
     * Requests the promo only when the shown flag is still false and the period end is not after
     * the current device time. The flag is only read here, and the end date goes through
     * DateFormatUtils.toMillis rather than parseMillis.
     */
    private suspend fun handleGetTrialStatusRequest() {
        val now: Long = System.currentTimeMillis()

        val periodUntil = userAccountRepository.getString("key_user_account_period_until", "") as String
        val periodUntilMillis = DateFormatUtils.toMillis(periodUntil)
        // if the trial promo didn't show before and the subscription is not active
        if (!userAccountRepository.getBoolean("IS_TRIAL_PROMO_SHOWED", false)
            && periodUntilMillis <= now
        ) {
            // The callback is invoked on the main thread because this runs on Default, and the
            // rebuild suspends until the callback returns.
            withContext(Dispatchers.Main) {
                callback.showTrialPromo()
            }
        }
    }
}
