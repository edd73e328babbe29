/*
 * Observes the stored account and turns each Subscription into one show call on the screen. It
 * relays the email change between the screen and ChangeEmailInteractorImpl, and runs the
 * two-factor switch against the sync API. Both the email change and the two-factor switch ask for
 * a code, and codeTarget remembers which of them gets the next one, so the latest request wins.
 * Network calls run on the IO dispatcher inside scope and report back on the main thread.
 * onCleared cancels them and releases the account interactor.
 */
package com.server.auditor.ssh.client.fragments.userprofile

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.app.interactor.ChangeEmailInteractor
import com.server.auditor.ssh.client.app.interactor.ChangeEmailInteractorImpl
import com.server.auditor.ssh.client.app.interactor.UserAccountInteractor
import com.server.auditor.ssh.client.app.interactor.UserAccountInteractorImpl
import com.server.auditor.ssh.client.models.FreeAccount
import com.server.auditor.ssh.client.models.GitHubStudentAccount
import com.server.auditor.ssh.client.models.GitHubTeacherAccount
import com.server.auditor.ssh.client.models.PremiumAccount
import com.server.auditor.ssh.client.models.Subscription
import com.server.auditor.ssh.client.models.TeamManagerInfo
import com.server.auditor.ssh.client.models.TeamOwnerAccount
import com.server.auditor.ssh.client.models.TrialAccount
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthyToken
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.UserLoginErrorModel
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call

/**
 * The profile's state from the stored account (UserAccountInteractorImpl), the email change
 * (ChangeEmailInteractorImpl) and the two-factor set-up against the server.
 */
class UserProfileViewModelImpl : ViewModel(), UserProfileViewModel, ChangeEmailInteractor.ChangeEmailView,
    UserAccountInteractor.Listener {

    /**
     * Held until another setCallbacks replaces it. Every use is null-safe, so events that arrive
     * before registration are dropped.
     */
    private var callbacks: UserProfileViewModel.ProfileCallbacks? = null
    private val storage = TermiusStorage.getInstance()
    private val changeEmail = ChangeEmailInteractorImpl(storage.keyValueStorage, this)
    private val accountInteractor = UserAccountInteractorImpl(storage.appPreferences, storage.keyValueStorage, this)
    /**
     * One observer instance, so LiveData ignores a repeated observe from onViewResumed with the
     * same owner.
     */
    private val accountObserver = Observer<Subscription> { showAccount(it) }
    // What the next two-factor code is for: the email change, or turning two-factor on or off.
    private var codeTarget: ((String) -> Unit)? = null
    /**
     * SupervisorJob keeps one failed launch from cancelling the others, and the Main dispatcher
     * runs every callback on the UI thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun setCallbacks(callbacks: UserProfileViewModel.ProfileCallbacks) {
        this.callbacks = callbacks
    }

    override fun onViewResumed() {
        val owner = callbacks?.getOwner() ?: return
        // Observing with the screen's owner stops updates while the screen is stopped. LiveData
        // delivers its current value, if it has one, as the observer becomes active.
        accountInteractor.getUserAccount().observe(owner, accountObserver)
    }

    override fun onSubscriptionChanged() {
        // Reads the current value without waiting for the observer, and a null value shows the
        // loading state.
        showAccount(accountInteractor.getUserAccount().value)
    }

    private fun showAccount(account: Subscription?) {
        val view = callbacks ?: return
        // Null and any Subscription type not listed here fall to the loading state.
        when (account) {
            is FreeAccount -> view.showFreeAccount()
            // An active plan keeps the sync rows; an expired one offers the plans instead.
            is PremiumAccount -> view.showPremiumSubscription(account.isSyncAvailable, account.daysLeft, account.hoursLeft, account.minutesLeft, account.progress)
            is TrialAccount -> {
                // A trial with a team name counts as a team trial. For example, teamName "Ops"
                // gives isTeam true plus the team title, while an empty name gives a personal
                // trial with no title.
                view.showTrialSubscription(account.teamName.isNotEmpty(), account.daysLeft, account.hoursLeft, account.minutesLeft, account.progress)
                if (account.teamName.isNotEmpty()) view.showTeamTrialTitle(account.teamName)
            }
            is TeamOwnerAccount -> view.showTeamSubscription(account)
            is TeamManagerInfo -> view.showTeamManagerInfo(account)
            is GitHubStudentAccount -> view.showStudentSubscription(account)
            is GitHubTeacherAccount -> view.showTeacherSubscription(account)
            else -> view.showSubscriptionLoading()
        }
    }

    /**
     * A hook of the account interactor's listener, which the screen answers with its trial-expired
     * page.
     */
    override fun showTrialPromo() {
        callbacks?.openTrialExpiredScreen()
    }

    override fun onServiceCallback(resultCode: Int, resultData: Bundle) {
        // The sync service tags each result with bundle_action. Other actions, or a missing one
        // (null), match no branch and are ignored.
        when (resultData.getString("bundle_action")) {
            "action_logout" -> callbacks?.logout()
            "action_change_email" -> changeEmail.onChangeEmailResult(resultCode, resultData)
        }
    }

    /**
     * Both actions delegate to the email interactor, whose answers come back through the
     * ChangeEmailView methods below.
     */
    override fun onChangeUsernameClicked() = changeEmail.requestCurrentEmailForChange()

    override fun changeUsername(email: String, password: String) = changeEmail.changeEmail(email, password)

    override fun showCurrentEmail(email: String) {
        // The dialog opens with no errors the first time, and onChangeEmailError reopens it with
        // the entered email and its errors.
        callbacks?.showChangeUsernameDialog(email, null, null)
    }

    override fun onAuthyCodeRequired() {
        // The next code entered now goes to the email change, replacing any two-factor switch
        // still waiting for its code.
        codeTarget = { changeEmail.submitAuthyCode(it) }
        callbacks?.onTwoFactorCodeRequested()
    }

    override fun onAuthyCodeError(error: String?) {
        callbacks?.showTwoFactorError(error)
    }

    override fun onChangeEmailError(email: String, emailError: String?, passwordError: String?) {
        callbacks?.showChangeUsernameDialog(email, emailError, passwordError)
    }

    override fun onEmailChanged() {
        callbacks?.onUsernameChangeCompleted()
    }

    override fun onTwoFactorCodeEntered(code: String) {
        // Progress shows before the code is sent, and the target's answer later replaces it with a
        // result or an error.
        callbacks?.showTwoFactorProgress()
        codeTarget?.invoke(code)
    }

    // On: the server's QR code, then its code confirms; off: a code turns it off.
    fun onTwoFactorClicked() {
        // The stored flag decides the direction: true means this tap turns two-factor off.
        val enabled = storage.preferences.getBoolean("settings_two_factor_enabled", false)
        val rest = RetrofitHelper.getAuthSyncRestInterface(storage.apiKey)
        // The direction is captured now, so a code entered later still does what this tap chose.
        // The second argument is the state stored on success; for example, enabled false sends the
        // confirm call and stores true.
        codeTarget = { code -> setTwoFactor(if (enabled) rest.postTwoFactorDisable(AuthyToken(code)) else rest.postTwoFactorConfirm(AuthyToken(code)), !enabled) }
        if (enabled) {
            callbacks?.onTwoFactorCodeRequested()
            return
        }
        // Turning two-factor on first needs the set-up from postTwoFactorEnable. Any failure or
        // empty body gives null, and then no prompt is opened.
        scope.launch {
            val setup = withContext(Dispatchers.IO) { runCatching { rest.postTwoFactorEnable().execute().body() }.getOrNull() }
            if (setup != null) {
                callbacks?.onTwoFactorCodeRequested()
                callbacks?.showTwoFactorQrCode(setup.qrCode)
            }
        }
    }

    private fun setTwoFactor(call: Call<Void>, enabled: Boolean) {
        scope.launch {
            // An exception from execute becomes a null response, which is reported like a failed
            // answer with a null message.
            val response = withContext(Dispatchers.IO) { runCatching { call.execute() }.getOrNull() }
            if (response?.isSuccessful == true) {
                // The flag is stored only after the server accepts, so
                // UserProfile2faLayout.refresh then reads the new state.
                storage.preferences.edit().putBoolean("settings_two_factor_enabled", enabled).apply()
                callbacks?.hideProgress()
            } else {
                // The error body is read as a UserLoginErrorModel and its authyError is shown. An
                // unreadable body, or none, shows a null error.
                callbacks?.showTwoFactorError(response?.errorBody()?.let { runCatching { Gson().fromJson(it.charStream(), UserLoginErrorModel::class.java)?.authyError }.getOrNull() })
            }
        }
    }

    override fun onCleared() {
        // Pending network work is cancelled, so its callbacks never reach a screen that is gone.
        accountInteractor.release()
        scope.cancel()
    }
}
