/*
 * Declares the contract between the profile screen and its view model. The screen registers a
 * ProfileCallbacks, then forwards its resume, subscription changes, sync service results and user
 * input. The view model answers only through those callbacks. setCallbacks has to come first,
 * because onViewResumed takes its lifecycle owner from getOwner().
 */
package com.server.auditor.ssh.client.fragments.userprofile

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import com.server.auditor.ssh.client.models.GitHubStudentAccount
import com.server.auditor.ssh.client.models.GitHubTeacherAccount
import com.server.auditor.ssh.client.models.TeamManagerInfo
import com.server.auditor.ssh.client.models.TeamOwnerAccount

/**
 * The profile screen's state and actions: the account's subscription, the email change and the
 * two-factor set-up, and the sync service's answers. The screen shows what the callbacks say.
 */
interface UserProfileViewModel {
    fun setCallbacks(callbacks: ProfileCallbacks)
    fun onViewResumed()
    fun onSubscriptionChanged()
    fun onServiceCallback(resultCode: Int, resultData: Bundle)
    fun onChangeUsernameClicked()
    fun changeUsername(email: String, password: String)
    /**
     * Goes to whichever action last asked for a code, either the email change or the two-factor
     * switch.
     */
    fun onTwoFactorCodeEntered(code: String)

    interface ProfileCallbacks {
        // A null owner makes onViewResumed skip observing the account, so no subscription is
        // shown.
        fun getOwner(): LifecycleOwner?
        fun showFreeAccount()
        // In the implementation isTeam is true when the trial has a non-empty team name.
        fun showTrialSubscription(isTeam: Boolean, days: Long, hours: Long, minutes: Long, progress: Int)
        fun showTeamTrialTitle(teamName: String)
        fun showPremiumSubscription(isTeam: Boolean, days: Long, hours: Long, minutes: Long, progress: Int)
        fun showTeamSubscription(account: TeamOwnerAccount)
        fun showTeamManagerInfo(info: TeamManagerInfo)
        fun showStudentSubscription(studentAccount: GitHubStudentAccount)
        fun showTeacherSubscription(teacherAccount: GitHubTeacherAccount)
        fun showSubscriptionLoading()
        fun hideManagerUserLayout()
        fun hideRestoreSubscription()
        fun openTrialExpiredScreen()
        fun showChangeUsernameDialog(emailText: String, mailBoxErrorMessage: String?, passwordErrorMessage: String?)
        fun onUsernameChangeCompleted()
        fun showProgressDialog(message: String)
        fun hideProgress()
        fun showTwoFactorProgress()
        fun showTwoFactorError(error: String?)
        fun showTwoFactorQrCode(qrCode: String)
        // After this the screen asks the user for a code and passes it back through
        // onTwoFactorCodeEntered.
        fun onTwoFactorCodeRequested()
        fun logout()
    }
}
