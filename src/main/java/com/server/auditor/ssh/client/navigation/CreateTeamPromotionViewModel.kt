/*
 * Runs a multi-step create-team wizard. A Tinder StateMachine turns FetchState events, fired by
 * the view callbacks, into FlowState changes, and each valid transition's ScreenState side effect
 * picks the step mainView shows and sets analytics flags. The team name and invite rows are edited
 * in memory. On entering Processing, blank invites are dropped and either a network request or a
 * simulated one runs, which then fires another event that picks the result step. attachMainView
 * must come first; request work runs on a single-thread dispatcher, and onCleared cancels the
 * coroutines and closes that pool.
 */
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
import com.tinder.StateMachine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.concurrent.Executors
import kotlin.random.Random

class CreateTeamPromotionViewModel : ViewModel(), CreateTeamPresenter {

    /**
     * SupervisorJob keeps a failed child coroutine from cancelling the scope's other children;
     * cancelling this one job in onCleared stops them all.
     */
    private val scopeJob = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + scopeJob)
    /**
     * One worker thread, so request bodies run one at a time; the pool is owned here and is closed
     * in onCleared.
     */
    private val dispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()

    override fun onCleared() {
        super.onCleared()
        // The job is cancelled before the pool is closed, so launched work is told to stop before
        // its thread goes away.
        scopeJob.cancel()
        dispatcher.close()
    }

    /**
     * Stays -1 until attachMainView sets it; it is only read when the StateB side effect passes it
     * to onGroupMoved.
     */
    private var teamId: Long = -1
    /**
     * Must be set before any valid transition, because the onTransition handler calls it. From
     * Start only IdleState is valid, and attachMainView sends that only after assigning this.
     */
    private lateinit var mainView: CreateTeamPresenter.CreateTeamPromotionView
    /**
     * Nullable because the form may not be bound; every use goes through ?. so edits still update
     * the model while no form is shown.
     */
    private var invitesView: CreateTeamPresenter.CreateTeamView? = null

    /**
     * Its mark methods are called from the StateC, StateD and StateF side effects.
     */
    private val formState = WizardAnalyticsSentFlagHolder()

    /**
     * Both fields are reset by the StateD side effect. The last invite row is the one currently
     * being typed into (see addInvite).
     */
    private var teamName: String = ""
    private var invites = arrayListOf<MemberItem>()

    // Simulated creation: marker words in the entered emails choose the outcome.
    private fun performTestingCreation() {
        scope.launch {
            // Waits a random 0 to 9999 ms, since nextLong's bound is exclusive, before choosing an
            // outcome.
            delay(Random.nextLong(10000))
            val notSentInvites = invites.filter { it.email.contains("notsent") }
            notSentInvites.forEach { it.isFailed = true }
            val showOffline = invites.find { it.email.contains("offline") } != null
            val showOops = invites.find { it.email.contains("oops") } != null
            // Checks run in order: "offline" beats "oops", which beats "notsent". Invites
            // containing "notsent" are still marked failed even when an earlier check wins.
            when {
                // Each outcome uses the same event as the real request: CancelledState leads to
                // Cancelled (StateG), ClosedState to TimedOut (StateH), FailureState to Failed
                // (StateE), SuccessState to Succeeded (StateF).
                showOffline -> {
                    store.transition(FetchState.CancelledState.INSTANCE)
                }
                showOops -> {
                    store.transition(FetchState.ClosedState.INSTANCE)
                }
                notSentInvites.isNotEmpty() -> {
                    store.transition(FetchState.FailureState.INSTANCE)
                }
                else -> {
                    store.transition(FetchState.SuccessState.INSTANCE)
                }
            }
        }
    }

    /**
     * Called only from the StateI side effect, with the invites field itself as the list. The body
     * runs on the single-thread dispatcher, and each outcome event is sent back on the main
     * dispatcher because the transition handler touches views.
     */
    private fun performCreateTeamRequest(teamName: String, invites: List<MemberItem>) {
        scope.launch {
            try {
                withContext(dispatcher) {
                    val storage = TermiusStorage.getInstance()
                    val storedApiKey = storage.apiKey
                    // The request is made only when a stored key exists and its authorization is
                    // non-null.
                    storedApiKey?.let { apiKey ->
                        apiKey.authorization ?: return@let

                        val syncInterface = RetrofitHelper.getAuthSyncRestInterface(apiKey)

                        val request = CreateTeamTrialRequest(
                            teamName = teamName,
                            invites = invites.map { TeamMemberInvite(it.email) }
                        )

                        val retrofitResponse = syncInterface.postCreateTeamForTrial(request)
                        val responseData = retrofitResponse.body()

                        // Success needs both a 2xx status and a parsed body; a 2xx with no body
                        // falls through to the error branch and ends as ClosedState.
                        if (retrofitResponse.isSuccessful && responseData != null) {
                            val preferences = TermiusStorage.getInstance().preferences
                            // All preference changes below are batched in this one editor and
                            // written by the single apply at the end.
                            val sharedPrefsEditor = preferences.edit()

                            val account = responseData.account
                            // When the response has no account, nothing is written (team data
                            // included), but the flow still moves to Succeeded.
                            account?.let { itAccount ->
                                storage.setPlanType(itAccount.planType)
                                sharedPrefsEditor.putString("key_account_now", itAccount.now)
                                sharedPrefsEditor.putString("key_account_user_type", itAccount.userType)
                                // A missing period removes both keys, so old from/until values
                                // can't outlive the account that set them.
                                itAccount.currentPeriod?.let { period ->
                                    sharedPrefsEditor.putString("key_user_account_period_from", period.from)
                                    sharedPrefsEditor.putString("key_user_account_period_until", period.until)
                                } ?: run {
                                    sharedPrefsEditor.remove("key_user_account_period_from")
                                    sharedPrefsEditor.remove("key_user_account_period_until")
                                }

                                val featuresDto = itAccount.authorizedFeatures
                                // A null features object removes the flag. A present object with a
                                // null showCreateTeamPromotions leaves any stored value as it was.
                                if (featuresDto != null) {
                                    featuresDto.showCreateTeamPromotions?.let { showPromotion ->
                                        sharedPrefsEditor.putBoolean(
                                            "authorized_feature_show_create_team_promo",
                                            showPromotion
                                        )
                                    }
                                } else {
                                    sharedPrefsEditor.remove("authorized_feature_show_create_team_promo")
                                }

                                // Same pattern: the key is written when the value is present and
                                // removed when it is null.
                                itAccount.expiredScreenType?.let {
                                    sharedPrefsEditor.putString("expired_screen_type", it)
                                } ?: run {
                                    sharedPrefsEditor.remove("expired_screen_type")
                                }

                                val team = responseData.team
                                // With a team, its name and owner bytes, the owner flag and the
                                // analytics team id are stored. Without one, those two entries
                                // plus two more keyValueStorage entries and the owner flag are
                                // removed, and the analytics team is reset.
                                if (team != null) {
                                    storage.keyValueStorage.write(
                                        "7465616D5F696E666F5F6E616D65",
                                        team.name.toByteArray()
                                    )
                                    storage.keyValueStorage.write(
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
                                    AnalyticsTracker.getInstance().resetTeam()
                                }

                                storage.setProMode(itAccount.proMode)
                            }

                            // SharedPreferences.Editor.apply updates memory at once and writes to
                            // disk asynchronously.
                            sharedPrefsEditor.apply()

                            withContext(Dispatchers.Main) {
                                store.transition(FetchState.SuccessState.INSTANCE)
                            }

                            Timber.d("success")
                        } else {
                            val errorBody = retrofitResponse.errorBody()
                            // Only a 400 with a body is read as per-invite errors and leads to
                            // Failed; any other status, or a 400 with no body, leads to
                            // ClosedState (TimedOut).
                            if (retrofitResponse.code() == 400 && errorBody != null) {
                                val gson = Gson()
                                // Gson returns null for an empty body, hence the ?. on response
                                // and invites below.
                                val response = gson.fromJson(
                                    errorBody.charStream(),
                                    CreateTeamErrorResponse::class.java
                                )
                                // Error invites are matched to the current invites by position. An
                                // entry with a non-empty email marks the invite at that index as
                                // failed, meaning not sent. The size check skips error entries
                                // beyond the end of the list.
                                this@CreateTeamPromotionViewModel.invites.forEach { it.isFailed = false }
                                response?.invites?.forEachIndexed { index, memberItem ->
                                    val currentInvites = this@CreateTeamPromotionViewModel.invites
                                    // Example: error invites [{email:""}, {email:"b@x"}] against
                                    // current [a@x, b@x] leave a@x unflagged and flag b@x; a third
                                    // error entry would be skipped by the size check.
                                    if (!memberItem.email.isNullOrEmpty() && currentInvites.size > index) {
                                        currentInvites[index].isFailed = true
                                    }
                                }
                                withContext(Dispatchers.Main) {
                                    store.transition(FetchState.FailureState.INSTANCE)
                                }
                            } else {
                                withContext(Dispatchers.Main) {
                                    store.transition(FetchState.ClosedState.INSTANCE)
                                }
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                // Catches anything thrown while sending or parsing, including on the worker
                // thread; this block runs on Main, the launch context, and maps the error to
                // Cancelled (StateG).
                store.transition(FetchState.CancelledState.INSTANCE)
                Timber.e(e)
            }
        }
    }

    /**
     * Tinder machine with FlowState states, FetchState events and ScreenState side effects. An
     * event not declared for the current state gives Transition.Invalid, which the handler
     * ignores, so the state stays the same. Happy path: Start -IdleState-> Editing (StateD)
     * -LoadingState-> Submitting (StateC) -EmptyState-> Processing (StateI, starts the request)
     * -SuccessState-> Succeeded (StateF) -PendingState-> Pending (StateB).
     */
    private val store: StateMachine<FlowState, FetchState, ScreenState> =
        StateMachine.create {
            // 1. Initial flow state
            initialState(FlowState.Start)

            // 2. Describe transitions
            state(StateMachine.Matcher.any(FlowState.Start::class.java)) {
                on(StateMachine.Matcher.any(FetchState.IdleState::class.java)) {
                    transitionTo(FlowState.Editing, ScreenState.StateD.instance)
                }
            }
            // LoadingState comes from onNextClicked or onSkipClicked. DismissedState or
            // InitialState ends the wizard through StateA (onCancel).
            state(StateMachine.Matcher.any(FlowState.Editing::class.java)) {
                on(StateMachine.Matcher.any(FetchState.LoadingState::class.java)) {
                    transitionTo(FlowState.Submitting, ScreenState.StateC.instance)
                }
                on(StateMachine.Matcher.any(FetchState.DismissedState::class.java)) {
                    transitionTo(FlowState.Done, ScreenState.StateA.instance)
                }
                on(StateMachine.Matcher.any(FetchState.InitialState::class.java)) {
                    transitionTo(FlowState.Done, ScreenState.StateA.instance)
                }
            }
            // EmptyState is sent only by validateFields once both checks pass. InitialState goes
            // back to Editing, and its StateD side effect clears the name and invites.
            state(StateMachine.Matcher.any(FlowState.Submitting::class.java)) {
                on(StateMachine.Matcher.any(FetchState.EmptyState::class.java)) {
                    transitionTo(FlowState.Processing, ScreenState.StateI.instance)
                }
                on(StateMachine.Matcher.any(FetchState.InitialState::class.java)) {
                    transitionTo(FlowState.Editing, ScreenState.StateD.instance)
                }
            }
            // Only this state takes request outcomes; an outcome event in any other state is
            // ignored.
            state(StateMachine.Matcher.any(FlowState.Processing::class.java)) {
                on(StateMachine.Matcher.any(FetchState.SuccessState::class.java)) {
                    transitionTo(FlowState.Succeeded, ScreenState.StateF.instance)
                }
                on(StateMachine.Matcher.any(FetchState.FailureState::class.java)) {
                    transitionTo(FlowState.Failed, ScreenState.StateE.instance)
                }
                on(StateMachine.Matcher.any(FetchState.CancelledState::class.java)) {
                    transitionTo(FlowState.Cancelled, ScreenState.StateG.instance)
                }
                on(StateMachine.Matcher.any(FetchState.ClosedState::class.java)) {
                    transitionTo(FlowState.TimedOut, ScreenState.StateH.instance)
                }
            }
            // All three events lead to Pending, so done, back, close, dismiss and cancel each end
            // with onGroupMoved(teamId).
            state(StateMachine.Matcher.any(FlowState.Succeeded::class.java)) {
                on(StateMachine.Matcher.any(FetchState.PendingState::class.java)) {
                    transitionTo(FlowState.Pending, ScreenState.StateB.instance)
                }
                on(StateMachine.Matcher.any(FetchState.InitialState::class.java)) {
                    transitionTo(FlowState.Pending, ScreenState.StateB.instance)
                }
                on(StateMachine.Matcher.any(FetchState.DismissedState::class.java)) {
                    transitionTo(FlowState.Pending, ScreenState.StateB.instance)
                }
            }
            // RetryingState (onEditEmailsClicked) goes back to the form with the invites and their
            // isFailed flags left as they are.
            state(StateMachine.Matcher.any(FlowState.Failed::class.java)) {
                on(StateMachine.Matcher.any(FetchState.DismissedState::class.java)) {
                    transitionTo(FlowState.Done, ScreenState.StateA.instance)
                }
                on(StateMachine.Matcher.any(FetchState.InitialState::class.java)) {
                    transitionTo(FlowState.Done, ScreenState.StateA.instance)
                }
                on(StateMachine.Matcher.any(FetchState.RetryingState::class.java)) {
                    transitionTo(FlowState.Submitting, ScreenState.StateC.instance)
                }
            }
            // TimeoutState (onTryAgainClicked) re-enters Processing, whose StateI side effect
            // sends the request again with the same name and invites.
            state(StateMachine.Matcher.any(FlowState.Cancelled::class.java)) {
                on(StateMachine.Matcher.any(FetchState.DismissedState::class.java)) {
                    transitionTo(FlowState.Done, ScreenState.StateA.instance)
                }
                on(StateMachine.Matcher.any(FetchState.InitialState::class.java)) {
                    transitionTo(FlowState.Done, ScreenState.StateA.instance)
                }
                on(StateMachine.Matcher.any(FetchState.TimeoutState::class.java)) {
                    transitionTo(FlowState.Processing, ScreenState.StateI.instance)
                }
            }
            state(StateMachine.Matcher.any(FlowState.TimedOut::class.java)) {
                on(StateMachine.Matcher.any(FetchState.DismissedState::class.java)) {
                    transitionTo(FlowState.Done, ScreenState.StateA.instance)
                }
                on(StateMachine.Matcher.any(FetchState.InitialState::class.java)) {
                    transitionTo(FlowState.Done, ScreenState.StateA.instance)
                }
                on(StateMachine.Matcher.any(FetchState.TimeoutState::class.java)) {
                    transitionTo(FlowState.Processing, ScreenState.StateI.instance)
                }
            }
            // Pending and Done declare no events, so after them every event is ignored.
            state(StateMachine.Matcher.any(FlowState.Pending::class.java)) {
            }
            state(StateMachine.Matcher.any(FlowState.Done::class.java)) {
            }

            // 3. Handle results
            onTransition { result ->
                if (result is StateMachine.Transition.Valid) {
                    when (result.sideEffect) {
                        is ScreenState.StateA -> mainView.onCancel()
                        is ScreenState.StateB -> mainView.onGroupMoved(teamId)
                        is ScreenState.StateC -> {
                            mainView.showSharingProgressStep()
                            formState.markInviteMembersOpenedSent()
                        }
                        is ScreenState.StateD -> {
                            // StateD runs both on first open and on going back from the form, so
                            // the form always starts empty after either.
                            teamName = ""
                            invites.clear()
                            mainView.showSharingErrorStep()
                            formState.markWizardOpenedSent()
                        }
                        is ScreenState.StateE -> mainView.showTeamCreationStep()
                        is ScreenState.StateF -> {
                            mainView.showSharingRetryStep()
                            formState.markEmailsSent()
                        }
                        is ScreenState.StateG -> mainView.showSharingOptionsStep()
                        is ScreenState.StateH -> mainView.showSharingConfirmStep()
                        is ScreenState.StateI -> {
                            mainView.showSharingSuccessStep()
                            // Removes the blank-email rows, including the empty input row added by
                            // bindInvitesView, before anything is sent.
                            invites.retainAll(invites.filter { it.email.isNotBlank() })
                            // A boolean resource chooses between the real request and the
                            // simulated one.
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
        // Moves the promo (Editing) on to the form (Submitting).
        store.transition(FetchState.LoadingState.INSTANCE)
    }

    /**
     * InitialState means back from the form, Done from Editing, Failed, Cancelled or TimedOut, and
     * Pending from Succeeded.
     */
    override fun onBackClicked() {
        // From the form back to the promo; from the promo the wizard ends.
        store.transition(FetchState.InitialState.INSTANCE)
    }

    /**
     * Example: teamName "  " with invites [""] fails both checks and shows both messages; the
     * event is sent only when both pass, and it is valid only in Submitting.
     */
    override fun validateFields() {
        val isTeamNameValid = teamName.isNotBlank()
        val isInvitesValid = invites.any { it.email.isNotBlank() }
        if (isTeamNameValid && isInvitesValid) {
            store.transition(FetchState.EmptyState.INSTANCE)
        } else {
            if (!isTeamNameValid) {
                invitesView?.showTeamNameRequired()
            }
            if (!isInvitesValid) {
                invitesView?.showAtLeastOneEmailRequired()
            }
        }
    }

    /**
     * Same event as onNextClicked, so skip and next act the same; only valid in Editing.
     */
    override fun onSkipClicked() {
        store.transition(FetchState.LoadingState.INSTANCE)
    }

    /**
     * DismissedState is valid in Editing, Succeeded, Failed, Cancelled and TimedOut; elsewhere it
     * is ignored.
     */
    override fun onCancelClicked() {
        store.transition(FetchState.DismissedState.INSTANCE)
    }

    /**
     * Valid only in Cancelled and TimedOut, where it restarts the request.
     */
    override fun onTryAgainClicked() {
        store.transition(FetchState.TimeoutState.INSTANCE)
    }

    /**
     * Valid only in Succeeded.
     */
    override fun onDoneClicked() {
        store.transition(FetchState.PendingState.INSTANCE)
    }

    /**
     * Valid only in Failed.
     */
    override fun onEditEmailsClicked() {
        store.transition(FetchState.RetryingState.INSTANCE)
    }

    /**
     * Commits the current row by appending a new empty one, but only when the last row has text;
     * with no rows nothing happens. The list shown leaves out the new empty row.
     */
    override fun addInviteRow() {
        if (invites.isNotEmpty()) {
            if (invites.last().email.isNotBlank()) {
                invites.add(element = MemberItem())
                invitesView?.showEnteredEmails(invites.filter { it.email.isNotBlank() })
                invitesView?.clearMemberInput()
            } else {
                invitesView?.showMemberEmailRequired()
            }
        }
    }

    /**
     * Writes into the last row rather than appending, so each keystroke update replaces the
     * current row's email; the first call creates the row.
     */
    override fun addInvite(email: String) {
        invitesView?.clearMemberEmailError()
        if (invites.isEmpty()) {
            invites.add(element = MemberItem(false, email))
        } else {
            invites.last().email = email
        }
    }

    /**
     * index is a position in the full invites list, including the trailing input row; out-of-range
     * values are ignored.
     */
    override fun removeInvite(index: Int) {
        if (invites.size > index && index >= 0) {
            invites.removeAt(index)
            invitesView?.showEnteredEmails(invites.filter { it.email.isNotEmpty() })
        }
    }

    override fun onTeamNameChanged(name: String) {
        teamName = name
        invitesView?.clearTeamNameError()
    }

    /**
     * Same event as onBackClicked and onCloseClicked.
     */
    override fun onDismissClicked() {
        store.transition(FetchState.InitialState.INSTANCE)
    }

    override fun onCloseClicked() {
        store.transition(FetchState.InitialState.INSTANCE)
    }

    /**
     * IdleState is only valid from Start, so calling this again replaces the view and team id
     * without moving the flow.
     */
    fun attachMainView(mainView: CreateTeamPresenter.CreateTeamPromotionView, teamId: Long) {
        this.mainView = mainView
        this.teamId = teamId

        store.transition(FetchState.IdleState.INSTANCE)
    }

    fun bindDialogView(dialogView: CreateTeamPresenter.PromoCallback) {
        dialogView.bindViews()
    }

    /**
     * Makes sure there is a trailing empty input row: [a@x] becomes [a@x, ""], while [a@x, ""]
     * stays as it is. The stored name and filled emails are then pushed back to the view, so
     * binding again shows earlier input.
     */
    override fun bindInvitesView(invitesView: CreateTeamPresenter.CreateTeamView) {
        this.invitesView = invitesView
        if (invites.isEmpty() || invites.last().email.isNotEmpty()) {
            invites.add(element = MemberItem())
        }

        invitesView.setupViews()
        invitesView.showTeamName(teamName)
        invitesView.showEnteredEmails(invites.filter { it.email.isNotEmpty() })
    }

    /**
     * Sets a fixed title resource; no model state is read.
     */
    fun attachTitleView(sendingView: CreateTeamPresenter.TitleView) {
        sendingView.onReady()
        sendingView.setTitleText(R.string.create_team_promo_screen_sending_invites_title)
    }

    /**
     * Shows invites flagged as failed by the simulated run or by a 400 response; empty rows are
     * left out.
     */
    fun bindReadyView(readyView: CreateTeamPresenter.NotSentCallback) {
        readyView.bindViews()
        readyView.showFailedEmails(invites.filter { it.isFailed && it.email.isNotEmpty() })
    }

    /**
     * This and the two methods below only forward to the view's bindViews.
     */
    fun attachView(emptyView: CreateTeamPresenter.ErrorCallback) {
        emptyView.bindViews()
    }

    fun bindErrorView(errorView: CreateTeamPresenter.BackCallback) {
        errorView.bindViews()
    }

    fun bindSuccessView(successView: CreateTeamPresenter.OopsErrorCallback) {
        successView.bindViews()
    }
}
