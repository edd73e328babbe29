package com.server.auditor.ssh.client.navigation

import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.retrofit.CreateTeamErrorResponse
import com.server.auditor.ssh.client.synchronization.retrofit.CreateTeamTrialRequest
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import com.server.auditor.ssh.client.synchronization.retrofit.TeamMemberInvite
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import r.a.a
import java.util.concurrent.Executors
import kotlin.random.Random

class CreateTeamPromotionViewModel : ViewModel(), CreateTeamPresenter {

    private val scopeJob = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + scopeJob)
    /**
     * One worker thread, so create-team requests run strictly one after another and never overlap.
     */
    private val dispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()

    /**
     * Set by attachMainView; -1 until then.
     */
    private var teamId: Long = -1
    private lateinit var mainView: CreateTeamPresenter.CreateTeamPromotionView
    private var invitesView: CreateTeamPresenter.CreateTeamView? = null

    private val formState = WizardAnalyticsSentFlagHolder()

    private var teamName: String = ""
    private var invites = arrayListOf<MemberItem>()

    // Simulated creation: marker words in the entered emails choose the outcome.
    private fun performTestingCreation() {
        scope.launch {
            // Simulated latency of 0 to just under 10 seconds.
            delay(Random.nextLong(10000))
            val notSentInvites = invites.filter { it.email.contains("notsent") }
            notSentInvites.forEach { it.isSelected = true }
            val showOffline = invites.find { it.email.contains("offline") } != null
            val showOops = invites.find { it.email.contains("oops") } != null
            // Checks run in order: "offline" beats "oops", which beats "notsent". Invites
            // containing "notsent" are still marked selected even when an earlier check wins.
            when {
                showOffline -> {
                    store.a(FetchState.CancelledState)
                }
                showOops -> {
                    store.a(FetchState.ClosedState)
                }
                notSentInvites.isNotEmpty() -> {
                    store.a(FetchState.FailureState)
                }
                else -> {
                    store.a(FetchState.SuccessState)
                }
            }
        }
    }

    private fun performCreateTeamRequest(teamName: String, invites: List<MemberItem>) {
        scope.launch {
            try {
                withContext(dispatcher) {
                    val storage = TermiusStorage.getInstance()
                    val storedApiKey = storage.apiKey
                    // If there is no stored key, or its authorization is null, the block exits
                    // without sending any event, so the flow stays in Processing with no further
                    // screen change.
                    storedApiKey?.let { apiKey ->
                        apiKey.authorization ?: return@let

                        val syncInterface = RetrofitHelper.getAuthSyncRestInterface(apiKey)

                        val request = CreateTeamTrialRequest(
                            teamName = teamName,
                            invites = invites.map { TeamMemberInvite(it.email) }
                        )

                        val retrofitResponse = syncInterface.postCreateTeamForTrial(request)
                        val responseData = retrofitResponse.body()

                        if (retrofitResponse.isSuccessful && responseData != null) {
                            val preferences = TermiusStorage.getInstance().preferences
                            val sharedPrefsEditor = preferences.edit()

                            val account = responseData.account
                            account?.let { itAccount ->
                                storage.setPlanType(itAccount.planType)
                                sharedPrefsEditor.putString("key_account_now", itAccount.now)
                                sharedPrefsEditor.putString("key_account_user_type", itAccount.userType)
                                itAccount.currentPeriod?.let { period ->
                                    sharedPrefsEditor.putString("key_user_account_period_from", period.from)
                                    sharedPrefsEditor.putString("key_user_account_period_until", period.until)
                                } ?: run {
                                    sharedPrefsEditor.remove("key_user_account_period_from")
                                    sharedPrefsEditor.remove("key_user_account_period_until")
                                }

                                val featuresDto = itAccount.authorizedFeatures
                                if (featuresDto != null) {
                                    // If the flag itself is null, the stored value is left as it
                                    // was. It is removed only when the whole features object is
                                    // null.
                                    featuresDto.showCreateTeamPromotions?.let { showPromotion ->
                                        sharedPrefsEditor.putBoolean(
                                            "authorized_feature_show_create_team_promo",
                                            showPromotion
                                        )
                                    }
                                } else {
                                    sharedPrefsEditor.remove("authorized_feature_show_create_team_promo")
                                }

                                // As above, this branch runs only when expiredScreenType is null,
                                // and it removes the stored value.
                                itAccount.expiredScreenType?.let {
                                    sharedPrefsEditor.putString("expired_screen_type", it)
                                } ?: run {
                                    sharedPrefsEditor.remove("expired_screen_type")
                                }

                                // When the response has no team, all stored team entries, the
                                // owner flag and the analytics team are cleared, so no earlier
                                // team data remains.
                                val team = responseData.team
                                if (team != null) {
                                    storage.keyValueStorage.put(
                                        "7465616D5F696E666F5F6E616D65",
                                        team.name.toByteArray()
                                    )
                                    storage.keyValueStorage.put(
                                        "7465616D5F696E666F5F6F776E6572",
                                        team.owner.toByteArray()
                                    )
                                    sharedPrefsEditor.putBoolean("key_is_team_owner", team.isOwner)
                                    AnalyticsTracker.getInstance().setTeamId(team.id)
                                } else {
                                    storage.keyValueStorage.remove("7465616D5F696E666F5F6E616D65")
                                    storage.keyValueStorage.remove("7465616D5F696E666F5F6F776E6572")
                                    storage.keyValueStorage.remove("7465616D5F72656D6F74655F656E6372797074696F6E5F6B6579")
                                    storage.keyValueStorage.remove("7465616D5F6F776E65725F7075626C69635F6B6579")
                                    sharedPrefsEditor.remove("key_is_team_owner")
                                    AnalyticsTracker.getInstance().clearTeam()
                                }

                                storage.setProMode(itAccount.proMode)
                            }

                            // All preference edits above are committed together by one
                            // asynchronous apply. Nothing is written if the response has no
                            // account.
                            sharedPrefsEditor.apply()

                            // Store events are sent on Main, which is also the thread of the
                            // result handler that touches the views.
                            withContext(Dispatchers.Main) {
                                store.a(FetchState.SuccessState)
                            }

                            a.a("success")
                        } else {
                            val errorBody = retrofitResponse.errorBody()
                            // Only a 400 with a body is read for per-invite errors and ends as
                            // FailureState. Any other status, or a missing body, ends as
                            // ClosedState.
                            if (retrofitResponse.code() == 400 && errorBody != null) {
                                val gson = Gson()
                                val response = gson.fromJson(
                                    errorBody.charStream(),
                                    CreateTeamErrorResponse::class.java
                                )
                                // Error invites are matched to the current invites by position. An
                                // entry with a non-empty email marks the invite at that index as
                                // selected, meaning not sent. The size check skips error entries
                                // beyond the end of the list.
                                response?.invites?.forEachIndexed { index, memberItem ->
                                    val currentInvites = this@CreateTeamPromotionViewModel.invites
                                    if (!memberItem.email.isNullOrEmpty() && currentInvites.size > index) {
                                        currentInvites[index].isSelected = true
                                    }
                                }
                                withContext(Dispatchers.Main) {
                                    store.a(FetchState.FailureState)
                                }
                            } else {
                                withContext(Dispatchers.Main) {
                                    store.a(FetchState.ClosedState)
                                }
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                // The scope runs on Main, so this catch also runs there. Any failure, including
                // network errors and parse errors, ends as CancelledState.
                store.a(FetchState.CancelledState)
                a.b(e)
            }
        }
    }

    /**
     * Each block maps the current flow state and an incoming event to the next flow state and the
     * screen state handled below. Pending and Done list no events.
     */
    private val store: g.h.a<FlowState, FetchState, ScreenState> =
        g.h.a.c.a {
            // 1. Initial flow state
            a(FlowState.Start)

            // 2. Describe transitions
            a(g.h.a.d.c.a(FlowState.Start::class.java)) {
                // attachMainView sends IdleState, which leaves Start for Editing.
                a(g.h.a.d.c.a(FetchState.IdleState::class.java)) {
                    a(FlowState.Editing, ScreenState.StateD)
                }
            }
            a(g.h.a.d.c.a(FlowState.Editing::class.java)) {
                a(g.h.a.d.c.a(FetchState.LoadingState::class.java)) {
                    a(FlowState.Submitting, ScreenState.StateC)
                }
                a(g.h.a.d.c.a(FetchState.DismissedState::class.java)) {
                    a(FlowState.Done, ScreenState.StateA)
                }
                a(g.h.a.d.c.a(FetchState.InitialState::class.java)) {
                    a(FlowState.Done, ScreenState.StateA)
                }
            }
            a(g.h.a.d.c.a(FlowState.Submitting::class.java)) {
                a(g.h.a.d.c.a(FetchState.EmptyState::class.java)) {
                    a(FlowState.Processing, ScreenState.StateI)
                }
                a(g.h.a.d.c.a(FetchState.InitialState::class.java)) {
                    a(FlowState.Editing, ScreenState.StateD)
                }
            }
            a(g.h.a.d.c.a(FlowState.Processing::class.java)) {
                a(g.h.a.d.c.a(FetchState.SuccessState::class.java)) {
                    a(FlowState.Succeeded, ScreenState.StateF)
                }
                a(g.h.a.d.c.a(FetchState.FailureState::class.java)) {
                    a(FlowState.Failed, ScreenState.StateE)
                }
                a(g.h.a.d.c.a(FetchState.CancelledState::class.java)) {
                    a(FlowState.Cancelled, ScreenState.StateG)
                }
                a(g.h.a.d.c.a(FetchState.ClosedState::class.java)) {
                    a(FlowState.TimedOut, ScreenState.StateH)
                }
            }
            a(g.h.a.d.c.a(FlowState.Succeeded::class.java)) {
                a(g.h.a.d.c.a(FetchState.PendingState::class.java)) {
                    a(FlowState.Pending, ScreenState.StateB)
                }
                a(g.h.a.d.c.a(FetchState.InitialState::class.java)) {
                    a(FlowState.Pending, ScreenState.StateB)
                }
                a(g.h.a.d.c.a(FetchState.DismissedState::class.java)) {
                    a(FlowState.Pending, ScreenState.StateB)
                }
            }
            a(g.h.a.d.c.a(FlowState.Failed::class.java)) {
                a(g.h.a.d.c.a(FetchState.DismissedState::class.java)) {
                    a(FlowState.Done, ScreenState.StateA)
                }
                a(g.h.a.d.c.a(FetchState.InitialState::class.java)) {
                    a(FlowState.Done, ScreenState.StateA)
                }
                a(g.h.a.d.c.a(FetchState.RetryingState::class.java)) {
                    a(FlowState.Submitting, ScreenState.StateC)
                }
            }
            a(g.h.a.d.c.a(FlowState.Cancelled::class.java)) {
                a(g.h.a.d.c.a(FetchState.DismissedState::class.java)) {
                    a(FlowState.Done, ScreenState.StateA)
                }
                a(g.h.a.d.c.a(FetchState.InitialState::class.java)) {
                    a(FlowState.Done, ScreenState.StateA)
                }
                a(g.h.a.d.c.a(FetchState.TimeoutState::class.java)) {
                    a(FlowState.Processing, ScreenState.StateI)
                }
            }
            a(g.h.a.d.c.a(FlowState.TimedOut::class.java)) {
                a(g.h.a.d.c.a(FetchState.DismissedState::class.java)) {
                    a(FlowState.Done, ScreenState.StateA)
                }
                a(g.h.a.d.c.a(FetchState.InitialState::class.java)) {
                    a(FlowState.Done, ScreenState.StateA)
                }
                a(g.h.a.d.c.a(FetchState.TimeoutState::class.java)) {
                    a(FlowState.Processing, ScreenState.StateI)
                }
            }
            a(g.h.a.d.c.a(FlowState.Pending::class.java)) {
            }
            a(g.h.a.d.c.a(FlowState.Done::class.java)) {
            }

            // 3. Handle results
            a { result ->
                if (result is g.h.a.e.b<FlowState, FetchState, ScreenState>) {
                    val flowArgument = result.c()
                    when (flowArgument as ScreenState) {
                        ScreenState.StateA -> mainView.onCancel()
                        // teamId stays -1 if attachMainView was never called.
                        ScreenState.StateB -> mainView.onGroupMoved(teamId)
                        ScreenState.StateC -> {
                            mainView.showSharingProgressStep()
                            formState.markInviteMembersOpenedSent()
                        }
                        // Entering Editing from Start or from Submitting clears the entered name
                        // and all invites.
                        ScreenState.StateD -> {
                            teamName = ""
                            invites.clear()
                            mainView.showSharingErrorStep()
                            formState.markWizardOpenedSent()
                        }
                        ScreenState.StateE -> mainView.showTeamCreationStep()
                        ScreenState.StateF -> {
                            mainView.showSharingRetryStep()
                            formState.markEmailsSent()
                        }
                        ScreenState.StateG -> mainView.showSharingOptionsStep()
                        ScreenState.StateH -> mainView.showSharingConfirmStep()
                        // Processing is entered from Submitting via EmptyState, or again via
                        // TimeoutState after Cancelled or TimedOut. Each entry sends a new
                        // request.
                        ScreenState.StateI -> {
                            mainView.showSharingSuccessStep()
                            // Blank rows are dropped in place before sending. The same list is
                            // passed on, so later index matching of error invites refers to this
                            // trimmed list.
                            invites.retainAll(invites.filter { it.email.isNotBlank() })
                            // A resource flag chooses between the real request and the simulated
                            // one.
                            if (TermiusApplication.getTermiusAppContext()
                                    .resources
                                    .getBoolean(R.bool.ft_create_a_team_enable)
                            ) {
                                performCreateTeamRequest(teamName, invites)
                            } else {
                                performTestingCreation()
                            }
                        }
                    }
                }
            }
        }

    override fun onNextClicked() {
        // Moves Cancelled or TimedOut back to Processing, which sends the request again.
        store.a(FetchState.TimeoutState)
    }

    override fun onBackClicked() {
        store.a(FetchState.DismissedState)
    }

    override fun validateFields() {
        val isTeamNameValid = teamName.isNotBlank()
        val isInvitesValid = invites.any { it.email.isNotBlank() }
        if (isTeamNameValid && isInvitesValid) {
            // Only with a non-blank name and at least one non-blank email is EmptyState sent.
            // Otherwise each failing field shows its own error and the state does not change.
            store.a(FetchState.EmptyState)
        } else {
            if (!isTeamNameValid) {
                invitesView?.showTeamNameError()
            }
            if (!isInvitesValid) {
                invitesView?.showInvitesError()
            }
        }
    }

    override fun onSkipClicked() {
        store.a(FetchState.LoadingState)
    }

    override fun onCancelClicked() {
        store.a(FetchState.DismissedState)
    }

    override fun onTryAgainClicked() {
        // From Succeeded this leads to StateB, which passes teamId to the main view.
        store.a(FetchState.PendingState)
    }

    override fun onLearnMoreClicked() {
        // From Failed this goes back to Submitting and shows the progress step again.
        store.a(FetchState.RetryingState)
    }

    override fun addInviteRow() {
        // Does nothing on an empty list. A row is added only when the last one is filled, so at
        // most one blank row trails the list.
        if (invites.isNotEmpty()) {
            if (invites.last().email.isNotBlank()) {
                invites.add(element = MemberItem())
                // The view gets only the non-blank rows; the trailing blank row stays internal.
                invitesView?.setInvites(invites = invites.filter { it.email.isNotBlank() })
                invitesView?.focusNewInvite()
            } else {
                invitesView?.showInviteError()
            }
        }
    }

    /**
     * Typing always edits the last row. A row is created only when none exist.
     */
    override fun addInvite(email: String) {
        invitesView?.clearEmptyState()
        if (invites.isEmpty()) {
            invites.add(element = MemberItem(false, email))
        } else {
            invites.last().email = email
        }
    }

    override fun removeInvite(index: Int) {
        // Out-of-range indexes, negative or too large, are ignored.
        if (invites.size > index && index >= 0) {
            invites.removeAt(index)
            invitesView?.setInvites(invites = invites.filter { it.email.isNotEmpty() })
        }
    }

    override fun onTeamNameChanged(name: String) {
        teamName = name
        invitesView?.notifyTeamNameChanged()
    }

    override fun onDismissClicked() {
        // From most states this goes to Done. From Submitting it returns to Editing, and from
        // Succeeded it goes to Pending.
        store.a(FetchState.InitialState)
    }

    override fun onCloseClicked() {
        store.a(FetchState.InitialState)
    }

    fun attachMainView(mainView: CreateTeamPresenter.CreateTeamPromotionView, teamId: Long) {
        this.mainView = mainView
        this.teamId = teamId

        store.a(FetchState.IdleState)
    }

    fun bindDialogView(dialogView: CreateTeamPresenter.DialogView) {
        dialogView.onReady()
    }

    override fun bindInvitesView(invitesView: CreateTeamPresenter.CreateTeamView) {
        this.invitesView = invitesView
        // Guarantees one trailing empty row to edit. An existing empty last row is reused, not
        // duplicated.
        if (invites.isEmpty() || invites.last().email.isNotEmpty()) {
            invites.add(element = MemberItem())
        }

        invitesView.resetViews()
        invitesView.setTeamName(teamName)
        // The list is filtered with isNotEmpty here but with isNotBlank in addInviteRow, so a
        // whitespace-only email is shown here.
        invitesView.setInvites(invites.filter { it.email.isNotEmpty() })
    }

    fun bindSendingView(sendingView: CreateTeamPresenter.TitleView) {
        sendingView.onReady()
        sendingView.setTitleText(R.string.create_team_promo_screen_sending_invites_title)
    }

    fun bindReadyView(readyView: CreateTeamPresenter.ReadyView) {
        readyView.onMove()
        // Selected means not sent, as set by the error response or by the simulated "notsent"
        // marker.
        readyView.setReadyInvites(invites.filter { it.isSelected && it.email.isNotEmpty() })
    }

    fun bindEmptyView(emptyView: CreateTeamPresenter.EmptyView) {
        emptyView.onReady()
    }

    fun bindErrorView(errorView: CreateTeamPresenter.ErrorView) {
        errorView.onCancel()
    }

    fun bindSuccessView(successView: CreateTeamPresenter.SuccessView) {
        successView.onConfirm()
    }
}
