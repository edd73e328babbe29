/*
 * Runs a plan-choice screen: a pager of basic, premium and team slides with animated color
 * changes, buttons whose effect depends on an expired-screen type read from preferences, purchases
 * through a SubscriptionPresenter, and a team view that loads members and shared groups from the
 * sync API. attach must run first, because it fills the lateinit main view and preference store.
 * The other attach methods bind optional sub-views. Prices are both stored and pushed, so
 * setBillingPrices may come before or after the views. Coroutines on uiScope use the main
 * dispatcher and are cancelled in onCleared.
 */
package com.server.auditor.ssh.client.navigation

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppPreferences
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.billing.SubscriptionPresenter
import com.server.auditor.ssh.client.encryption.DecryptionSettings
import com.server.auditor.ssh.client.encryption.EncryptionHelper
import com.server.auditor.ssh.client.encryption.ModelDecryptor
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupFullData
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Implements PremiumPricePresenter, and nearly every callback branches on expiredScreenType, which
 * holds the stored type or an empty string.
 */
class TermiusTrialExpiredViewModel : ViewModel(), PremiumPricePresenter {

    /**
     * Set only by attach; a handler that touches it before attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mainView: PremiumPricePresenter.MainScreenView
    /**
     * Preference store from attach; the expired screen type, the promo-shown flag and the account
     * type are read from or written to it.
     */
    private lateinit var insensitiveKeyValueRepository: AppPreferences
    /**
     * Null until attachPlanView; every call through it is null-safe, so slide callbacks and
     * animations do nothing without a pager view.
     */
    private var planView: PremiumPricePresenter.PlansView? = null
    private var priceView: PremiumPricePresenter.PriceHeaderView? = null
    /**
     * Running color transition; selectSlide cancels it before starting a new one, so two sets
     * never drive the same views at once.
     */
    private var slideAnimatorSet: AnimatorSet? = null
    /**
     * Read once in attach; a missing value becomes an empty string, which every when in this class
     * sends to its default, non-team branch.
     */
    private var expiredScreenType: String? = null
    /**
     * Kept so onPause can pass to unregister the same lambda that onResume registered.
     */
    private var preferenceListener: ((SharedPreferences, String) -> Unit)? = null

    /**
     * Page positions in the slide list. With full plans or a team type the list is basic, premium,
     * team, so these match; without full plans and with a non-team type the basic slide is left
     * out and position 0 is premium.
     */
    private val basicIndex = 0
    private val premiumIndex = 1
    private val teamIndex = 2

    /**
     * Null until setBillingPrices; while it is null the purchase handlers open the billing page
     * and finish instead.
     */
    private var billingHelper: SubscriptionPresenter? = null

    /**
     * Makes the slides-finished analytics event fire at most once per view model.
     */
    private var finalSlideShown = false
    private var showFullPlans = true
    /**
     * Set by markExpiredHandled and passed to the premium slide callbacks whenever that slide
     * becomes current.
     */
    private var refreshPending = false
    /**
     * Starts true, so the first onResume opens account fetching; onPause sets it again and
     * onActivityResult clears it, so a resume that follows a result skips the fetch.
     */
    private var resumeRefreshNeeded = true

    /**
     * Default prices shown until setBillingPrices replaces them; attachPlanView and
     * attachPriceView push whatever values are current.
     */
    private var currency = "$"
    private var monthlyPrice = "9.99"
    private var yearlyPrice = "59.88"
    private var monthlyYearlyPrice = "83.88"
    private var yearlyMonthlyPrice = "4.99"

    /**
     * -1 means no slide has been selected yet, which makes currentSlideIndex fall back to
     * resolveDefaultIndex.
     */
    private var selectedIndex = -1
    /**
     * Colors last applied by selectSlide; the next transition animates from these values to the
     * new slide's colors.
     */
    private var headerColor = Color.WHITE
    private var tabColor = Color.WHITE
    private var iconColor = Color.WHITE
    private var buttonColor = Color.WHITE
    private var textColor = Color.WHITE
    private var accentColor = Color.WHITE

    /**
     * Makes selectSlide apply colors at once without animation and run even when the index is
     * unchanged; attachPlanView sets it back to true each time.
     */
    private var firstSlideRender = true

    /**
     * Filled by buildSlides and reused on later attachPlanView calls, since buildSlides only adds
     * to an empty list.
     */
    private val slides = ArrayList<PlanSlide>()

    /**
     * SupervisorJob keeps one failed child, such as a fetch in attachTeamExpiredView, from
     * cancelling its siblings; cancelling it in onCleared stops all uiScope work.
     */
    private val viewModelJob = SupervisorJob()
    private val uiScope = CoroutineScope(Dispatchers.Main + viewModelJob)

    /**
     * A pool of one thread, so both fetch blocks launched by attachTeamExpiredView share the same
     * worker.
     */
    private val backgroundDispatcher =
        Executors.newFixedThreadPool(1).asCoroutineDispatcher()

    /**
     * Added to each AnimatorSet in selectSlide. Only onAnimationStart acts: it launches the target
     * slide's callback on the main scope, so that slide's plan content appears as the color
     * transition begins.
     */
    private inner class SlideAnimatorListener(
        private val headerAnimator: ValueAnimator,
        private val iconAnimator: ValueAnimator,
        private val buttonAnimator: ValueAnimator,
        private val tabAnimator: ValueAnimator,
        private val textAnimator: ValueAnimator,
        private val accentAnimator: ValueAnimator,
        private val index: Int
    ) : Animator.AnimatorListener {

        override fun onAnimationStart(animator: Animator) {
            uiScope.launch { slides[index].function0() }
        }

        override fun onAnimationEnd(animator: Animator) {}
        override fun onAnimationCancel(animator: Animator) {}
        override fun onAnimationRepeat(animator: Animator) {}
    }

    // The slide already shown wins over the default one.
    private fun currentSlideIndex(): Int {
        // selectedIndex keeps its value across attachPlanView calls, so a pager that is attached
        // again reopens on the last selected page.
        val index = selectedIndex
        return if (index == -1) resolveDefaultIndex() else index
    }

    /**
     * Must run after buildSlides, since it checks slides.size. Examples: full plans, three slides
     * and type TRIAL_TEAM_OWNER gives 2, the team slide; full plans with an empty type gives 1,
     * premium; no full plans with an empty type gives 0, which is the premium slide because basic
     * was not added.
     */
    private fun resolveDefaultIndex(): Int {
        return if (showFullPlans && slides.size >= teamIndex) {
            if (expiredScreenType == TRIAL_TEAM_OWNER || expiredScreenType == TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS) {
                teamIndex
            } else {
                premiumIndex
            }
        } else {
            basicIndex
        }
    }

    /**
     * Builds the pager's slides. Each gets a tab title, an icon, seven color resources, a boolean
     * flag, a tab class from the plans view and a callback run when the slide becomes current.
     */
    private fun buildSlides() {
        val view = planView

        // Runs only when nothing has been built yet and a plans view exists, so repeated
        // attachPlanView calls keep the first list.
        if (slides.isEmpty() && view != null) {
            // Team types use their own builder, which adds all three slides even without full
            // plans; the return keeps the default slides from being appended after them.
            when (expiredScreenType) {
                TRIAL_TEAM_OWNER,
                TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS -> {
                    buildTeamTrialSlides(view)
                    return
                }
            }
            // The basic slide is added only with full plans; without it premium moves to position
            // 0.
            if (showFullPlans) {
                slides.add(
                    PlanSlide(
                        TermiusApplication.getTermiusAppContext()
                            .resources.getString(R.string.choose_plan_basic_tab_title),
                        R.drawable.ic_basic_plan,
                        R.color.primary_b45,
                        R.color.primary_light_b88,
                        R.color.primary_light_b73,
                        R.color.primary_light_b66,
                        R.color.primary_light_b93,
                        R.color.primary_light_b88,
                        R.color.primary_light_b73,
                        true,
                        view.basicTabClass
                    ) { updateBasicSlideAsCurrent() }
                )
            }
            slides.add(
                PlanSlide(
                    TermiusApplication.getTermiusAppContext()
                        .resources.getString(R.string.choose_plan_premium_tab_title),
                    R.drawable.ic_premium_plan,
                    R.color.green_alpha_100,
                    R.color.primary_b20,
                    R.color.primary_b24,
                    R.color.primary_b45,
                    R.color.primary_b16,
                    R.color.primary_b20,
                    R.color.primary_b20,
                    false,
                    view.premiumTabClass
                ) { updatePremiumSlideAsCurrent() }
            )
            // The default team slide uses teamTabClass and the create-team callback, unlike the
            // team-trial version.
            slides.add(
                PlanSlide(
                    TermiusApplication.getTermiusAppContext()
                        .resources.getString(R.string.choose_plan_team_tab_title),
                    R.drawable.ic_team_plan,
                    R.color.blue_alpha_100,
                    R.color.primary_light_b98,
                    R.color.primary_light_b88,
                    R.color.primary_b16,
                    R.color.white_alpha_100,
                    R.color.white_alpha_100,
                    R.color.primary_light_b88,
                    true,
                    view.teamTabClass
                ) { updateTeamSlideAsCurrent() }
            )
        }
    }

    /**
     * Uses the same colors as the default list, but the basic and premium callbacks add warnings
     * that depend on the exact team type, and the last slide uses trialTabClass with the
     * manage-team callback.
     */
    private fun buildTeamTrialSlides(view: PremiumPricePresenter.PlansView) {
        slides.add(
            PlanSlide(
                TermiusApplication.getTermiusAppContext()
                    .resources.getString(R.string.choose_plan_basic_tab_title),
                R.drawable.ic_basic_plan,
                R.color.primary_b45,
                R.color.primary_light_b88,
                R.color.primary_light_b73,
                R.color.primary_light_b66,
                R.color.primary_light_b93,
                R.color.primary_light_b88,
                R.color.primary_light_b73,
                true,
                view.basicTabClass
            ) { updateBasicFromTeamTrialSlideAsCurrent() }
        )
        slides.add(
            PlanSlide(
                TermiusApplication.getTermiusAppContext()
                    .resources.getString(R.string.choose_plan_premium_tab_title),
                R.drawable.ic_premium_plan,
                R.color.green_alpha_100,
                R.color.primary_b20,
                R.color.primary_b24,
                R.color.primary_b45,
                R.color.primary_b16,
                R.color.primary_b20,
                R.color.primary_b20,
                false,
                view.premiumTabClass
            ) { updatePremiumFromTeamTrialSlideAsCurrent() }
        )
        slides.add(
            PlanSlide(
                TermiusApplication.getTermiusAppContext()
                    .resources.getString(R.string.choose_plan_team_tab_title),
                R.drawable.ic_team_plan,
                R.color.blue_alpha_100,
                R.color.primary_light_b98,
                R.color.primary_light_b88,
                R.color.primary_b16,
                R.color.white_alpha_100,
                R.color.white_alpha_100,
                R.color.primary_light_b88,
                true,
                view.trialTabClass
            ) { updateTeamFromTeamTrialSlideAsCurrent() }
        )
    }

    /**
     * Each of these four helpers forwards to one main-view call: the billing page, the
     * switch-to-basic dialog, the premium confirm dialog and the switch-to-premium dialog.
     */
    private fun refreshMainView() { mainView.openBillingPage() }

    private fun showTrialOffer() { mainView.showSwitchToBasicDialog() }

    private fun showTeamMonthlyPurchase() { mainView.showPremiumConfirmDialog() }

    private fun showPlanChooser() { mainView.showSwitchToPremiumDialog() }

    /**
     * Watches for the expired screen type being cleared; an empty or removed value marks the promo
     * as shown and finishes the screen successfully.
     */
    private fun registerPreferenceListener() {
        val listener: (SharedPreferences, String) -> Unit = { sharedPref, key ->
            if (key == EXPIRED_SCREEN_TYPE) {
                // Reads the current value rather than acting on the key alone, so a change to
                // another non-empty type is ignored.
                val expiredType = sharedPref.getString(EXPIRED_SCREEN_TYPE, "")
                if (expiredType.isNullOrEmpty()) {
                    sharedPref.edit().putBoolean(IS_TRIAL_PROMO_SHOWED, true).apply()
                    mainView.finishSuccessfully()
                }
            }
        }
        preferenceListener = listener
        insensitiveKeyValueRepository.registerOnSharedPreferenceChangeListener(listener)
    }

    private fun unregisterPreferenceListener() {
        insensitiveKeyValueRepository.unregisterOnSharedPreferenceChangeListener(preferenceListener)
    }

    /**
     * The result depends on billing state. With no helper, it opens the billing page and finishes.
     * An active subscription with no token and a known monthly price starts the monthly plan. Any
     * non-empty token shows already-purchased and marks the restore state. Any other case does
     * nothing, for example an active subscription with an empty token and no price text.
     */
    private fun handleMonthlyPurchase() {
        val helper = billingHelper
        if (helper != null) {
            if (helper.isSubscriptionActive() && helper.getToken().isNullOrEmpty() && helper.getPriceText("monthly").isNullOrEmpty().not()) {
                helper.onPlanSelected("monthly")
            } else if (TextUtils.isEmpty(helper.getToken()).not()) {
                planView?.showAlreadyPurchased()
                markExpiredHandled()
            }
        } else {
            refreshMainView()
            mainView.finishSuccessfully()
        }
    }

    /**
     * Same decision as handleMonthlyPurchase, but it checks and selects the yearly plan.
     */
    private fun handleYearlyPurchase() {
        val helper = billingHelper
        if (helper != null) {
            if (helper.isSubscriptionActive() && helper.getToken().isNullOrEmpty() && helper.getPriceText("yearly").isNullOrEmpty().not()) {
                helper.onPlanSelected("yearly")
            } else if (TextUtils.isEmpty(helper.getToken()).not()) {
                planView?.showAlreadyPurchased()
                markExpiredHandled()
            }
        } else {
            refreshMainView()
            mainView.finishSuccessfully()
        }
    }

    /**
     * Team-trial basic slide: it always shows the basic plan with a warning, then hides the
     * warning only for the type without members and shared groups.
     */
    private fun updateBasicFromTeamTrialSlideAsCurrent() {
        planView?.showBasicPlanWithWarning()
        when (expiredScreenType) {
            TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS -> {
                planView?.hideBasicWarning()
            }
            else -> {
                planView?.showBasicWarning()
            }
        }
    }

    private fun updateBasicSlideAsCurrent() { planView?.showBasicPlan() }

    /**
     * Team-trial premium slide: same warning rule as the basic one, with refreshPending read at
     * the moment the slide becomes current.
     */
    private fun updatePremiumFromTeamTrialSlideAsCurrent() {
        planView?.showPremiumPlan(refreshPending)
        when (expiredScreenType) {
            TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS -> {
                planView?.hidePremiumWarning()
            }
            else -> {
                planView?.showPremiumWarning()
            }
        }
    }

    /**
     * Default premium slide; passes refreshPending and showFullPlans as they are when the slide
     * activates.
     */
    private fun updatePremiumSlideAsCurrent() { planView?.showPlanState(refreshPending, showFullPlans) }

    private fun updateTeamFromTeamTrialSlideAsCurrent() { planView?.showManageTeamPlan() }

    private fun updateTeamSlideAsCurrent() { planView?.showCreateTeamPlan() }

    override fun onSlidesReset() {}

    override fun onPlansRefreshed() {}

    /**
     * Only TRIAL_TEAM_OWNER reacts. An OK result for this request code comes back to
     * onActivityResult, which marks the promo shown and runs the yearly purchase path.
     */
    override fun onTeamOwnerBackPressed() {
        when (expiredScreenType) {
            TRIAL_TEAM_OWNER -> {
                mainView.openDowngradeScreen(REQUEST_CODE_UPGRADE_FROM_TEAM_TRIAL)
            }
        }
    }

    /**
     * Cancelling the job stops every uiScope coroutine, including pending fetches and slide
     * callbacks launched by animations.
     */
    override fun onCleared() {
        viewModelJob.cancel()
        super.onCleared()
    }

    /**
     * Must precede every other call. showPlansList stored here is read by buildSlides,
     * resolveDefaultIndex, the header title, onPreviousClicked and the lifecycle handlers.
     */
    override fun attach(
        view: PremiumPricePresenter.MainScreenView,
        showPlansList: Boolean,
        keyValueRepository: AppPreferences
    ) {
        mainView = view
        showFullPlans = showPlansList
        insensitiveKeyValueRepository = keyValueRepository
        // A null from the store also becomes empty, so expiredScreenType is non-null after attach.
        expiredScreenType = insensitiveKeyValueRepository.getString(EXPIRED_SCREEN_TYPE, "") ?: ""
    }

    /**
     * Sets refreshPending for slide callbacks that run later, then asks the plans view, if
     * attached, to show the restore state.
     */
    fun markExpiredHandled() {
        refreshPending = true
        planView?.showRestoreSubscription()
    }

    /**
     * Only the last position counts, and finalSlideShown keeps the event to one per view model
     * even if the user comes back to that slide.
     */
    override fun onLastSlideReached(index: Int) {
        if (index == slides.size - 1 && !finalSlideShown) {
            finalSlideShown = true
            AnalyticsTracker.getInstance().trackTrialSlidesFinished()
        }
    }

    /**
     * Team owner opens the switch-to-premium dialog. The type without members opens a downgrade
     * screen whose OK result leads to handleYearlyPurchase. Any other type goes straight to
     * handleYearlyPurchase.
     */
    override fun onNextClicked() {
        when (expiredScreenType) {
            TRIAL_TEAM_OWNER -> showPlanChooser()
            TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS -> {
                mainView.openDowngradeScreen(REQUEST_CODE_UPGRADE_FROM_TEAM_TRIAL)
            }
            else -> handleYearlyPurchase()
        }
    }

    /**
     * Only TRIAL_TEAM_OWNER reacts; an OK result for this request code marks the promo shown and
     * runs the monthly purchase path.
     */
    override fun onTrialOwnerRetry() {
        when (expiredScreenType) {
            TRIAL_TEAM_OWNER -> {
                mainView.openDowngradeScreen(REQUEST_UPGRADE_FROM_TEAM_TRIAL_WITHOUT_MEMBERS)
            }
        }
    }

    /**
     * Team owner opens the shared-groups confirmation; every other type marks the promo as shown
     * and finishes cancelled.
     */
    override fun onContinueClicked() {
        when (expiredScreenType) {
            TRIAL_TEAM_OWNER -> {
                mainView.openDowngradeScreen(REQUEST_CODE_CONFIRM_LEFT_SHARED_GROUPS)
            }
            else -> {
                val pref = insensitiveKeyValueRepository.edit()
                pref.putBoolean(IS_TRIAL_PROMO_SHOWED, true)
                pref.apply()
                mainView.finishCancelled()
            }
        }
    }

    /**
     * Same flag write as onSkipTrialClicked, followed by a successful finish rather than a
     * cancelled one.
     */
    override fun onTrialPromoDismissed() {
        val pref = insensitiveKeyValueRepository.edit()
        pref.putBoolean(IS_TRIAL_PROMO_SHOWED, true)
        pref.apply()
        mainView.finishSuccessfully()
    }

    /**
     * The listener and refresh flag are handled only with full plans; without them onResume never
     * opens account fetching.
     */
    override fun onPause() {
        Timber.d("onPause")
        if (showFullPlans) {
            unregisterPreferenceListener()
            resumeRefreshNeeded = true
        }
    }

    /**
     * Registers a fresh listener on each resume, matching the unregister in onPause.
     */
    override fun onResume() {
        Timber.d("onResume")
        if (showFullPlans) {
            registerPreferenceListener()
            if (resumeRefreshNeeded) { mainView.openFetchingAccount() }
        }
    }

    /**
     * Examples: selectedIndex 2 moves to page 1; selectedIndex 0 or -1 with full plans jumps to
     * premium at 1; without full plans either of those finishes cancelled.
     */
    override fun onPreviousClicked() {
        if (selectedIndex > 0) {
            planView?.setCurrentPage(selectedIndex - 1)
        } else if (showFullPlans) {
            planView?.setCurrentPage(premiumIndex)
        } else {
            mainView.finishCancelled()
        }
    }

    /**
     * Team owner shows the switch-to-basic dialog; the type without members opens the
     * shared-groups confirmation; other types mark the promo shown and finish cancelled.
     */
    override fun onCloseClicked() {
        when (expiredScreenType) {
            TRIAL_TEAM_OWNER -> showTrialOffer()
            TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS -> {
                mainView.openDowngradeScreen(REQUEST_CODE_CONFIRM_LEFT_SHARED_GROUPS)
            }
            else -> {
                val pref = insensitiveKeyValueRepository.edit()
                pref.putBoolean(IS_TRIAL_PROMO_SHOWED, true)
                pref.apply()
                mainView.finishCancelled()
            }
        }
    }

    /**
     * Monthly counterpart of onNextClicked. Team owner shows the premium confirm dialog, the type
     * without members opens a downgrade screen whose OK result runs handleMonthlyPurchase, and
     * other types run it directly.
     */
    override fun onUpgradeClicked() {
        when (expiredScreenType) {
            TRIAL_TEAM_OWNER -> showTeamMonthlyPurchase()
            TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS -> {
                mainView.openDowngradeScreen(REQUEST_UPGRADE_FROM_TEAM_TRIAL_WITHOUT_MEMBERS)
            }
            else -> handleMonthlyPurchase()
        }
    }

    override fun onSkipTrialClicked() {
        val pref = insensitiveKeyValueRepository.edit()
        pref.putBoolean(IS_TRIAL_PROMO_SHOWED, true)
        pref.apply()
        mainView.finishSuccessfully()
    }

    /**
     * Picks the header title: the alternate title without full plans, the trial-expired title for
     * either team type, and otherwise a title based on the stored account type.
     */
    private fun updateHeaderTitle(view: PremiumPricePresenter.PlansView) {
        val appContext = TermiusApplication.getTermiusAppContext()
        if (showFullPlans.not()) {
            val alternateTitle = appContext.getString(R.string.choose_plans_alt_title)
            view.setHeaderTitle(alternateTitle)
        } else if (expiredScreenType == TRIAL_TEAM_OWNER || expiredScreenType == TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS) {
            val teamTitle = appContext.getString(R.string.free_trial_expired_choose_plan_title)
            view.setHeaderTitle(teamTitle)
        } else {
            // The account type is read on the IO dispatcher and the title is set back on main; any
            // value other than the two exact strings below leaves the title unchanged.
            uiScope.launch {
                val accountType = withContext(Dispatchers.IO) {
                    insensitiveKeyValueRepository.getString(KEY_ACCOUNT_USER_TYPE, "")
                }
                if (accountType == "GitHub student expired") {
                    val githubTitle = appContext.getString(
                        R.string.github_student_expired_choose_plan_to_continue_title
                    )
                    view.setHeaderTitle(githubTitle)
                }
                if (accountType == "GitHub teacher expired") {
                    val githubTitle = appContext.getString(
                        R.string.github_teacher_expired_choose_plan_to_continue_title
                    )
                    view.setHeaderTitle(githubTitle)
                }
            }
        }
    }

    /**
     * Stores the helper and prices, then pushes them to whichever views are attached; views
     * attached later get the stored values from their attach methods. The price header takes only
     * currency and yearlyMonthlyPrice.
     */
    override fun setBillingPrices(
        billingHelper: SubscriptionPresenter,
        currency: String,
        monthlyPrice: String,
        yearlyMonthlyPrice: String,
        yearlyPrice: String,
        monthlyYearlyPrice: String
    ) {
        this.billingHelper = billingHelper
        this.currency = currency
        this.monthlyPrice = monthlyPrice
        this.yearlyPrice = yearlyPrice
        this.monthlyYearlyPrice = monthlyYearlyPrice
        this.yearlyMonthlyPrice = yearlyMonthlyPrice
        planView?.setPrices(
            currency,
            monthlyPrice,
            yearlyMonthlyPrice,
            yearlyPrice,
            monthlyYearlyPrice
        )
        priceView?.setPrices(currency, yearlyMonthlyPrice)
    }

    /**
     * Throws when there is no API key or it has no authorization; attachTeamExpiredView catches
     * this and shows the members error.
     */
    private suspend fun fetchTeamMembers(): List<MemberItem> {
        val apiKey = TermiusStorage.getInstance().apiKey
        if (apiKey?.authorization == null) {
            throw IllegalStateException("Apikey is incorrect")
        }
        val syncInterface = RetrofitHelper.getAuthSyncRestInterface(apiKey)
        // Makes one request with the arguments 100 and 0; the result holds only what that single
        // response returns.
        val response = syncInterface.requestTeamMembersAndInvites(100, 0)
        // Each member becomes an item with false as its first argument and the member's email as
        // its second.
        return response.results.map { memberItem ->
            MemberItem(false, memberItem.email)
        }
    }

    /**
     * setupLists runs first for every type. The type without members and shared groups shows the
     * price plan and hides both lists and the thank-you text without any request. Every other type
     * shows two progress indicators and loads groups and members in separate coroutines.
     */
    override fun attachTeamExpiredView(view: PremiumPricePresenter.TeamExpiredPlanView) {
        view.setupLists()
        when (expiredScreenType) {
            TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS -> {
                view.showPricePlan()
                view.hideSharedGroupsList()
                view.hideTeamMembersList()
                view.hideThankYouText()
            }
            else -> {
                view.showTeamMembersProgress()
                view.showSharedGroupsProgress()
                // Each load has its own try/catch, so a failure turns only its own section into an
                // error state; an empty result hides that list and its subtitle.
                uiScope.launch {
                    try {
                        val groupsList = withContext(backgroundDispatcher) { fetchSharedGroups() }
                        view.hideSharedGroupsProgress()
                        if (groupsList.isEmpty()) {
                            view.hideSharedGroupsList()
                            view.hideSharedGroupsSubtitle()
                        } else {
                            view.showGroups(groupsList)
                        }
                    } catch (e: Throwable) {
                        view.hideSharedGroupsProgress()
                        view.hideSharedGroupsSubtitle()
                        view.showSharedGroupsError()
                    }
                }
                uiScope.launch {
                    try {
                        val membersList = withContext(backgroundDispatcher) { fetchTeamMembers() }
                        view.hideTeamMembersProgress()
                        if (membersList.isEmpty()) {
                            view.hideTeamMembersList()
                            view.hideTeamMembersSubtitle()
                        } else {
                            view.showMembers(membersList)
                        }
                    } catch (e: Throwable) {
                        view.hideTeamMembersProgress()
                        view.hideTeamMembersSubtitle()
                        view.showTeamMembersError()
                    }
                }
            }
        }
    }

    /**
     * Requests the shared data, decrypts each group with a new ModelDecryptor and turns it into a
     * display item. Like fetchTeamMembers, it throws when there is no authorized API key.
     */
    private suspend fun fetchSharedGroups(): List<GroupItem> {
        val apiKey = TermiusStorage.getInstance().apiKey
        if (apiKey?.authorization == null) {
            throw IllegalStateException("Apikey is incorrect")
        }
        val decryptionSettings = DecryptionSettings(EncryptionHelper())
        val modelDecryptor = ModelDecryptor(decryptionSettings)
        val syncInterface = RetrofitHelper.getAuthSyncRestInterface(apiKey)
        val bulkData = syncInterface.requestUserSharedDataForDeactivate()
        // hostCount counts hosts whose group id equals this group's id. Example: hosts in groups
        // 4, 4 and 7 give group 4 a count of 2.
        return bulkData.groups.map { group ->
            val hostCount = bulkData.hosts.count { it.group.id == group.id }
            // The cast expects decrypt to return a GroupFullData for this class argument; any
            // other result makes the cast throw, which the caller reports as a groups error.
            val decryptedGroup = modelDecryptor.decrypt(
                group,
                GroupFullData::class.java
            ) as GroupFullData
            // Only the decrypted label is kept; the item is flagged shared and given the host
            // count for display.
            val dbModel = GroupDBModel(decryptedGroup.label, null, null, null).apply {
                setShared(true)
                setCountAllNestedHosts(hostCount)
            }
            GroupItem(dbModel)
        }
    }

    /**
     * The order matters. planView must be set before buildSlides, which reads it. The default
     * index needs the built list. firstSlideRender is set so that selectSlide applies colors at
     * once and runs even if the index equals selectedIndex from an earlier attach.
     */
    override fun attachPlanView(view: PremiumPricePresenter.PlansView) {
        planView = view
        buildSlides()

        val defaultIndex = currentSlideIndex()
        firstSlideRender = true
        view.setupPager(slides, defaultIndex)
        selectSlide(defaultIndex)
        // setupBilling gets the same list and index as setupPager.
        view.setupBilling(slides, defaultIndex)

        updateHeaderTitle(view)

        // Sends the stored prices again; these are the defaults or the values from an earlier
        // setBillingPrices.
        planView?.setPrices(
            currency,
            monthlyPrice,
            yearlyMonthlyPrice,
            yearlyPrice,
            monthlyYearlyPrice
        )
    }

    /**
     * onReady runs before the stored currency and yearly monthly price are pushed.
     */
    override fun attachPriceView(view: PremiumPricePresenter.PriceHeaderView) {
        priceView = view
        view.onReady()
        view.setPrices(currency, yearlyMonthlyPrice)
    }

    /**
     * Applies a slide's colors and runs its callback. It skips an unchanged index except on first
     * render, and ignores indexes at or past the end of the list.
     */
    private fun selectSlide(index: Int) {
        if (selectedIndex != index || firstSlideRender) {
            if (index < slides.size) {
                selectedIndex = index
                val appContext = TermiusApplication.getTermiusAppContext()
                val newHeaderColor = ContextCompat.getColor(appContext, slides[index].backgroundColor)
                val newTabColor = ContextCompat.getColor(appContext, slides[index].shadowColor)
                val newIconColor = ContextCompat.getColor(appContext, slides[index].contentBackgroundColor)
                val newButtonColor = ContextCompat.getColor(appContext, slides[index].bottomBackgroundColor)
                val newTextColor = ContextCompat.getColor(appContext, slides[index].textColor)
                val newAccentColor = ContextCompat.getColor(appContext, slides[index].bottomShadowColor)
                // First render sets every color and the status bar directly and runs the callback
                // synchronously.
                if (firstSlideRender) {
                    planView?.setTabBackgroundColor(newHeaderColor)
                    planView?.setLightStatusBar(slides[index].isStatusBarLight)
                    planView?.setTabShadowColor(newTabColor)
                    planView?.setPagerBackgroundColor(newIconColor)
                    planView?.setBottomSheetBackgroundColor(newButtonColor)
                    planView?.setHeaderTextColor(newTextColor)
                    planView?.setBottomSheetShadowColor(newAccentColor)
                    slides[index].function0()
                    firstSlideRender = false
                } else {
                    // Each animator interpolates ARGB from the stored previous color to the new
                    // one; its update listener pushes every frame to the plans view.
                    val headerAnimator = ValueAnimator.ofObject(ArgbEvaluator(), headerColor, newHeaderColor)
                    val tabAnimator = ValueAnimator.ofObject(ArgbEvaluator(), tabColor, newTabColor)
                    val iconAnimator = ValueAnimator.ofObject(ArgbEvaluator(), iconColor, newIconColor)
                    val buttonAnimator = ValueAnimator.ofObject(ArgbEvaluator(), buttonColor, newButtonColor)
                    val textAnimator = ValueAnimator.ofObject(ArgbEvaluator(), textColor, newTextColor)
                    val accentAnimator = ValueAnimator.ofObject(ArgbEvaluator(), accentColor, newAccentColor)

                    headerAnimator.addUpdateListener { anim -> planView?.setTabBackgroundColor(anim.animatedValue as Int) }
                    // The status bar flag is applied only when the header animation ends, not on
                    // every frame.
                    val isTransparent = slides[index].isStatusBarLight
                    headerAnimator.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationEnd(animator: Animator) { planView?.setLightStatusBar(isTransparent) }
                        override fun onAnimationCancel(animator: Animator) {}
                        override fun onAnimationRepeat(animator: Animator) {}
                        override fun onAnimationStart(animator: Animator) {}
                    })
                    tabAnimator.addUpdateListener { anim -> planView?.setTabShadowColor(anim.animatedValue as Int) }
                    iconAnimator.addUpdateListener { anim -> planView?.setPagerBackgroundColor(anim.animatedValue as Int) }
                    buttonAnimator.addUpdateListener { anim -> planView?.setBottomSheetBackgroundColor(anim.animatedValue as Int) }
                    textAnimator.addUpdateListener { anim -> planView?.setHeaderTextColor(anim.animatedValue as Int) }
                    accentAnimator.addUpdateListener { anim -> planView?.setBottomSheetShadowColor(anim.animatedValue as Int) }

                    // Cancelling the running set stops its updates before the new set starts.
                    slideAnimatorSet?.cancel()
                    slideAnimatorSet = AnimatorSet().apply {
                        playTogether(
                            headerAnimator,
                            iconAnimator,
                            buttonAnimator,
                            tabAnimator,
                            textAnimator,
                            accentAnimator
                        )
                        // The slide callback runs through this listener when the animation starts,
                        // launched on the main scope rather than called inline.
                        addListener(
                            SlideAnimatorListener(
                                headerAnimator,
                                iconAnimator,
                                buttonAnimator,
                                tabAnimator,
                                textAnimator,
                                accentAnimator,
                                index
                            )
                        )
                        start()
                    }
                }
                // These are stored as targets even if the animation is cancelled later, so the
                // next transition starts from these values.
                headerColor = newHeaderColor
                tabColor = newTabColor
                iconColor = newIconColor
                buttonColor = newButtonColor
                textColor = newTextColor
                accentColor = newAccentColor
            }
        }
    }

    /**
     * Rounds the scroll position to the nearest page. Example: position 1 with offset 0.6 gives
     * 2.1, so slide 2; offset 0.4 gives 1.9, so slide 1.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        selectSlide((position + positionOffset + 0.5f).toInt())
    }

    /**
     * Clears resumeRefreshNeeded first for every request code, then dispatches by code; an unknown
     * code finishes cancelled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.d("onActivityResult")
        resumeRefreshNeeded = false
        // Only an OK result finishes; any other result code for this request does nothing.
        if (requestCode == REQUEST_CODE_CHRISTMAS_OFFER && resultCode == Activity.RESULT_OK) {
            mainView.finishSuccessfully()
        } else if (requestCode == REQUEST_CODE_YEARLY_PLAN) {
            // Forwarded only when both the helper and the data intent exist; otherwise the result
            // is dropped.
            if (billingHelper != null && data != null) {
                billingHelper?.onActivityResult(requestCode, resultCode, data)
            }
        } else if (requestCode == REQUEST_CODE_CONFIRM_LEFT_SHARED_GROUPS) {
            if (resultCode == Activity.RESULT_OK) {
                val pref = insensitiveKeyValueRepository.edit()
                pref.putBoolean(IS_TRIAL_PROMO_SHOWED, true)
                pref.apply()
                mainView.finishSuccessfully()
            }
        } else if (requestCode == REQUEST_UPGRADE_FROM_TEAM_TRIAL_WITHOUT_MEMBERS) {
            if (resultCode == Activity.RESULT_OK) {
                val pref = insensitiveKeyValueRepository.edit()
                pref.putBoolean(IS_TRIAL_PROMO_SHOWED, true)
                pref.apply()
                handleMonthlyPurchase()
            }
        } else if (requestCode == REQUEST_CODE_UPGRADE_FROM_TEAM_TRIAL) {
            if (resultCode == Activity.RESULT_OK) {
                val pref = insensitiveKeyValueRepository.edit()
                pref.putBoolean(IS_TRIAL_PROMO_SHOWED, true)
                pref.apply()
                handleYearlyPurchase()
            }
        } else if (requestCode == REQUEST_CODE_CONTINUE_TRIAL_WITHOUT_MEMBERS) {
            if (resultCode == Activity.RESULT_OK) {
                // Reads the type through TermiusStorage's preferences, not the store passed to
                // attach, and finishes cancelled only when the type is empty or missing.
                val paidType = TermiusStorage.getInstance().appPreferences
                    .getString(EXPIRED_SCREEN_TYPE, "")
                if (paidType.isNullOrEmpty()) {
                    mainView.finishCancelled()
                }
            }
        } else {
            mainView.finishCancelled()
        }
    }

    companion object {
        /**
         * Values compared against the stored expired screen type; any other value, including
         * empty, follows the default branches.
         */
        private const val TRIAL_TEAM_OWNER = "TRIAL_TEAM_OWNER"
        private const val TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS =
            "TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS"

        private const val EXPIRED_SCREEN_TYPE = "expired_screen_type"
        private const val IS_TRIAL_PROMO_SHOWED = "IS_TRIAL_PROMO_SHOWED"
        private const val KEY_ACCOUNT_USER_TYPE = "key_account_user_type"

        /**
         * Request codes passed to openDowngradeScreen or matched in onActivityResult; each branch
         * there tests one code, so the codes must stay distinct.
         */
        private const val REQUEST_CODE_CHRISTMAS_OFFER = 6273
        private const val REQUEST_CODE_YEARLY_PLAN = 32459
        private const val REQUEST_CODE_CONFIRM_LEFT_SHARED_GROUPS = 5381
        private const val REQUEST_UPGRADE_FROM_TEAM_TRIAL_WITHOUT_MEMBERS = 5382
        private const val REQUEST_CODE_UPGRADE_FROM_TEAM_TRIAL = 5383
        private const val REQUEST_CODE_CONTINUE_TRIAL_WITHOUT_MEMBERS = 5384
    }
}
