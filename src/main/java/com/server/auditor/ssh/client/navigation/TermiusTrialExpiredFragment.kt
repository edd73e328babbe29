/*
 * Shows the plan-choice screen that appears when a trial has expired, with a pager of plan slides,
 * a tab strip, a bottom sheet of plan buttons and subscription prices. An activity-scoped
 * PremiumPricePresenter drives it through the PlansView callbacks, such as setupPager,
 * setupBilling, setPrices and the show/hide methods, while this fragment only renders and forwards
 * clicks and pager events back to it. Billing goes through SubscriptionPresenter: loaded SKUs are
 * turned into formatted prices, handed to the presenter, and come back as button and footer text.
 * The listener is attached only between onStart and onStop.
 */
package com.server.auditor.ssh.client.navigation

import android.animation.LayoutTransition
import android.app.AlertDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.billing.SubscriptionCallback
import com.server.auditor.ssh.client.billing.SubscriptionPresenter
import com.server.auditor.ssh.client.synchronization.SubscriptionRestoredEvent
import com.server.auditor.ssh.client.utils.Snackbars
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import org.greenrobot.eventbus.Subscribe
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import kotlin.math.abs
import kotlin.math.min

class TermiusTrialExpiredFragment : Fragment(), SubscriptionCallback, SubscriptionPresenter.SubscriptionListener,
    PremiumPricePresenter.PlansView, ViewPager.OnPageChangeListener {
    /**
     * Assigned only in initBillingHelper, which runs from setupBilling. onStart, onStop and the
     * restore button read it, so setupBilling must have run before them, or the lateinit access
     * throws.
     */
    private lateinit var billingHelper: SubscriptionPresenter
    /**
     * Assigned in onViewCreated. Every click handler and pager callback forwards here, so none of
     * them may fire before the view is created.
     */
    private lateinit var presenter: PremiumPricePresenter

    // Behavior 1: only the current fragment is resumed
    private class TabPagerAdapter(fragmentManager: FragmentManager, private val pageTabs: List<PlanSlide>) :
        FragmentPagerAdapter(fragmentManager, 1) {
        /**
         * One page per PlanSlide, with pages instantiated on demand by reflection from the slide's
         * fragment class.
         */
        override fun getCount() = pageTabs.size

        /**
         * newInstance needs a public no-argument constructor on each slide fragment class, or it
         * throws at page creation.
         */
        override fun getItem(position: Int) = pageTabs[position].fragmentClass.newInstance()

        override fun getPageTitle(position: Int): CharSequence? = pageTabs[position].text
    }

    /**
     * Alpha drops linearly with the distance of a page from centre. On tablets it reaches 0 at
     * 0.12 of a page width; for example, position 0.06 gives 1 - 0.06/0.12 = 0.5.
     */
    private class AlphaPageTransformer(val isTablet: Boolean) : ViewPager.PageTransformer {
        override fun transformPage(page: View, position: Float) {
            // Fades pages out as they scroll away from the center
            val absPosition = abs(position)
            if (isTablet) {
                page.alpha = 1.0f - (absPosition / 0.12f)
            } else {
                // On phones the distance is capped at 0.3, so the lowest alpha is 1 - 0.3/0.42 ≈
                // 0.29. Position 0.21 gives 0.5.
                page.alpha = 1.0f - min(absPosition, 0.3f) / 0.42f
            }
        }
    }

    /**
     * Sets or clears only the light-status-bar bit and keeps the other system UI flags. Below API
     * 23 (M) the bit does not exist and nothing changes, and with no attached activity the call is
     * ignored.
     */
    override fun setLightStatusBar(isLightStatusBar: Boolean) {
        activity?.let { activity ->
            activity.window.decorView.apply {
                val flags = systemUiVisibility
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    systemUiVisibility = if (isLightStatusBar) {
                        flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    } else {
                        flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                    }
                }
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * The callback must be set before the active-subscription check. When a subscription is
     * already active, prices are built right away through onSkusLoaded; otherwise they wait for a
     * later onSkusLoaded call.
     */
    private fun initBillingHelper() {
        billingHelper = SubscriptionPresenter(requireActivity())
        billingHelper.setCallback(this)
        if (billingHelper.isSubscriptionActive) {
            onSkusLoaded()
        }
    }

    /**
     * Maps the known SKUs to the period names used by SubscriptionPresenter, for example
     * "annual_v5_99.00" to "yearly". Any other SKU becomes "old", which the restore button handles
     * with restorePurchases instead of onPlanSelected.
     */
    private fun mapSkuToPeriod(sku: String) = when (sku) {
        "monthly_v5_9.99" -> "monthly"
        "annual_v5_99.00" -> "yearly"
        else -> "old"
    }

    /**
     * Does nothing when the activity is gone or finishing. The bare returns below leave the whole
     * method, not just the let block, when either price text is still empty, so no prices are
     * shown until both SKUs are loaded.
     */
    override fun onSkusLoaded() {
        activity?.let { activity ->
            if (activity.isFinishing) return@let

            val yearlyPriceText = billingHelper.getPriceText("yearly")
            if (TextUtils.isEmpty(yearlyPriceText)) {
                return
            }
            val monthlyPriceText = billingHelper.getPriceText("monthly")
            if (TextUtils.isEmpty(monthlyPriceText)) {
                return
            }
            val monthlyPrice = billingHelper.getBillingPrice("monthly")
            val yearlyPrice = billingHelper.getBillingPrice("yearly")
            // Derived comparison prices: a yearly price of 99.00 gives 8.25 per month, and a
            // monthly price of 9.99 gives 119.88 per year.
            val yearMonthPrice = yearlyPrice.price / 12.0
            val monthYearPrice = monthlyPrice.price * 12.0
            // The symbol comes from the yearly SKU's currency and is localised to the default
            // format locale on API 24 (N) and later, or to English before that. The monthly price
            // is assumed to be in the same currency.
            val currency = Currency.getInstance(yearlyPrice.currencyCode)
            val currencySymbol =
                currency.getSymbol(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Locale.getDefault(Locale.Category.FORMAT) else Locale.ENGLISH)
            // Amounts are formatted with English digit rules in the store currency, so decimals
            // and grouping do not follow the device locale.
            val currencyFormat = NumberFormat.getCurrencyInstance(Locale.ENGLISH).apply {
                this.currency = currency
            }
            (currencyFormat as DecimalFormat).apply {
                decimalFormatSymbols = currencyFormat.decimalFormatSymbols.apply {
                    this.currencySymbol = ""
                }
            }
            // The argument order matches setPrices: symbol, monthly, yearly-per-month, yearly,
            // then monthly-per-year.
            presenter.setBillingPrices(
                billingHelper,
                currencySymbol, currencyFormat.format(monthlyPrice.price).trim(),
                currencyFormat.format(yearMonthPrice).trim(),
                currencyFormat.format(yearlyPrice.price).trim(),
                currencyFormat.format(monthYearPrice).trim()
            )
        }
    }

    /**
     * A completed purchase is reported to the presenter as a skip-trial click.
     */
    override fun onPurchased() {
        presenter.onSkipTrialClicked()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.termius_trial_expired_fragment_layout, container, false)
    }

    /**
     * Listener registration is paired with onStop, so purchase callbacks reach this fragment only
     * while it is started.
     */
    override fun onStart() {
        super.onStart()
        billingHelper.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        billingHelper.removeListener(this)
    }

    /**
     * EventBus delivers this when a SubscriptionRestoredEvent is posted while this instance is
     * registered, and the presenter then treats the trial promo as dismissed.
     */
    @Subscribe
    fun onSubscriptionUpdated(event: SubscriptionRestoredEvent) {
        presenter.onTrialPromoDismissed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoping the ViewModel to the activity lets it outlive view recreation and be shared with
        // other fragments of the same activity. attachPlanView then makes this fragment the target
        // of its PlansView calls.
        presenter = ViewModelProvider(requireActivity()).get(TermiusTrialExpiredViewModel::class.java)
        presenter.attachPlanView(this)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        presenter.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    /**
     * The button labels join the symbol and number directly, for example "$" and "9.99" give
     * "$9.99". The footers pass symbol and amount separately to a format string resource.
     */
    override fun setPrices(
        currency: String,
        monthlyPrice: String,
        yearlyMonthlyPrice: String,
        yearlyPrice: String,
        monthlyYearlyPrice: String
    ) {
        setMonthlyPlanButton("$currency$monthlyPrice")
        setYearlyPlanButton("$currency$yearlyMonthlyPrice")
        requireView().findViewById<AppCompatTextView>(ViewIds.bill_yearly_footer).apply {
            text = getString(
                R.string.choose_plans_yearly_footer,
                currency,
                yearlyPrice
            )
        }
        requireView().findViewById<AppCompatTextView>(ViewIds.bill_monthly_footer).apply {
            text = getString(
                R.string.choose_plans_yearly_footer,
                currency,
                monthlyYearlyPrice
            )
        }
    }

    /**
     * A null price falls back to a resource placeholder. The price gets an 18dp span; everything
     * from the newline on, including the per-month suffix, gets 12dp. With "$9.99" (length 5),
     * characters 0–5 are large and 5 to the end are small.
     */
    private fun setMonthlyPlanButton(monthlyPriceText: String?) {
        val price = monthlyPriceText
            ?: getString(R.string.premium_price_plan_monthly_button_text_price)
        val subscriptionString = getString(R.string.premium_price_plan_button_per_month)
        val spannableStringBuilder =
            SpannableStringBuilder().append(price).append("\n")
        spannableStringBuilder.setSpan(
            AbsoluteSizeSpan(18, true),
            0,
            price.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        spannableStringBuilder.append(subscriptionString)
        spannableStringBuilder.setSpan(
            AbsoluteSizeSpan(12, true),
            price.length,
            spannableStringBuilder.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        val monthlySubscriptionButton =
            requireView().findViewById<MaterialButton>(ViewIds.monthly_subscription)
        monthlySubscriptionButton.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE)
        // The monthly button routes to onUpgradeClicked, while the yearly one routes to
        // onNextClicked.
        monthlySubscriptionButton.setOnClickListener { presenter.onUpgradeClicked() }
    }

    /**
     * Same two-size layout as the monthly button. The suffix is also the per-month text because
     * this button shows the yearly price divided by 12.
     */
    private fun setYearlyPlanButton(yearlyPriceText: String?) {
        val subscriptionString = getString(R.string.premium_price_plan_button_per_month)
        val price = yearlyPriceText
            ?: getString(R.string.premium_price_plan_yearly_button_text_price)
        val spannableStringBuilder = SpannableStringBuilder().append(price).append("\n")
        spannableStringBuilder.setSpan(
            AbsoluteSizeSpan(18, true),
            0,
            price.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        spannableStringBuilder.append(subscriptionString)
        spannableStringBuilder.setSpan(
            AbsoluteSizeSpan(12, true),
            price.length,
            spannableStringBuilder.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        val yearlySubscriptionButton =
            requireView().findViewById<MaterialButton>(ViewIds.yearly_subscription)
        yearlySubscriptionButton.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE)
        yearlySubscriptionButton.setOnClickListener { presenter.onNextClicked() }
    }

    /**
     * Fills the tab strip and pager from the same page list and sets the tab strip's index to
     * lastIndex. The pager's own position is set later by setupBilling or setCurrentPage. The
     * pages are added to the parent fragment manager, not to a child manager of this fragment.
     */
    override fun setupPager(pages: List<PlanSlide>, lastIndex: Int) {
        val adapter = TabPagerAdapter(parentFragmentManager, pages)
        requireView().findViewById<TermiusTabStrip>(ViewIds.tab_strip).setTabModelList(pages)
        requireView().findViewById<TermiusTabStrip>(ViewIds.tab_strip).setCurrentIdx(lastIndex)
        requireView().findViewById<ChoosePlansViewPager>(ViewIds.view_pager).adapter = adapter
        val isTablet = resources.getBoolean(R.bool.isTablet)
        requireView().findViewById<ChoosePlansViewPager>(ViewIds.view_pager)
            .setPageTransformer(false, AlphaPageTransformer(isTablet))
        requireView().findViewById<ChoosePlansViewPager>(ViewIds.view_pager)
            .addOnPageChangeListener(this@TermiusTrialExpiredFragment)
        // Inside the bottom sheet, views that appear are animated, but disappearing views and the
        // layout shifts they cause are not, so plan groups hidden by the show methods vanish at
        // once.
        with(requireView().findViewById<ConstraintLayout>(ViewIds.bottom_sheet_container)) {
            layoutTransition.enableTransitionType(LayoutTransition.CHANGE_APPEARING)
            layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING)
            layoutTransition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING)
        }
        requireView().findViewById<AppCompatImageView>(ViewIds.back_button)
            .setOnClickListener { presenter.onPreviousClicked() }
    }

    /**
     * Billing starts here rather than in onViewCreated, so prices load only once the presenter
     * asks for it. Afterwards the pager jumps to the given slide.
     */
    override fun setupBilling(pages: List<PlanSlide>, currentIndex: Int) {
        initBillingHelper()
        requireView().findViewById<ChoosePlansViewPager>(ViewIds.view_pager).currentItem = currentIndex
    }

    /**
     * Each page selection is reported and the presenter decides whether it is the last slide.
     */
    override fun onPageSelected(position: Int) {
        presenter.onLastSlideReached(position)
    }

    /**
     * statusBarColor takes effect only when the window draws system bar backgrounds, so the flag
     * is added with it. Nothing happens when the fragment has no activity.
     */
    private fun setStatusBarColor(color: Int) {
        activity?.window?.apply {
            statusBarColor = color
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
    }

    override fun setHeaderTextColor(color: Int) {
        requireView().findViewById<AppCompatTextView>(ViewIds.header_title).setTextColor(color)
    }

    override fun setHeaderTitle(text: String) {
        requireView().findViewById<AppCompatTextView>(ViewIds.header_title).text = text
    }

    override fun setBottomSheetBackgroundColor(color: Int) {
        requireView().findViewById<View>(ViewIds.bottom_sheet_background).setBackgroundColor(color)
    }

    override fun setCurrentPage(position: Int) {
        requireView().findViewById<ChoosePlansViewPager>(ViewIds.view_pager).currentItem = position
    }

    override fun setTabShadowColor(color: Int) {
        requireView().findViewById<TermiusTabStrip>(ViewIds.tab_strip).setShadowColor(color)
    }

    override fun setBottomSheetShadowColor(color: Int) {
        requireView().findViewById<View>(ViewIds.bottom_sheet_container_shadow)
            .setBackgroundColor(color)
    }

    override fun setPagerBackgroundColor(color: Int) {
        requireView().findViewById<ChoosePlansViewPager>(ViewIds.view_pager)
            .setBackgroundColor(color)
    }

    /**
     * Tab strip, header background and status bar share one color so the top of the screen reads
     * as a single band.
     */
    override fun setTabBackgroundColor(color: Int) {
        requireView().findViewById<TermiusTabStrip>(ViewIds.tab_strip).setBackgroundColor(color)
        requireView().findViewById<View>(ViewIds.header_background_view).setBackgroundColor(color)
        setStatusBarColor(color)
    }

    /**
     * The basic, premium and team groups are shown one at a time. Other groups are set to GONE
     * only if they were VISIBLE, so an INVISIBLE group keeps that state. Restore and back are
     * hidden, and the basic button closes via the presenter.
     */
    override fun showBasicPlan() {
        with(requireView()) {
            findViewById<Group>(ViewIds.basic_plan_group).visibility = View.VISIBLE

            val premiumGroup = findViewById<Group>(ViewIds.premium_plan_group)
            if (premiumGroup.visibility == View.VISIBLE) {
                premiumGroup.visibility = View.GONE
            }
            val teamPlanGroup = findViewById<Group>(ViewIds.team_plan_group)
            if (teamPlanGroup.visibility == View.VISIBLE) {
                teamPlanGroup.visibility = View.GONE
            }

            findViewById<MaterialButton>(ViewIds.restore_subscription_button).visibility =
                View.GONE
            findViewById<AppCompatImageView>(ViewIds.back_button).visibility = View.GONE
            val skipTrialButton = findViewById<MaterialButton>(ViewIds.basic_plan_button)
            skipTrialButton.setOnClickListener {
                presenter.onCloseClicked()
            }
        }
    }

    /**
     * Only toggles visibility. The warning text itself is set by showBasicPlanWithWarning.
     */
    override fun showBasicWarning() {
        requireView().findViewById<AppCompatTextView>(ViewIds.basic_plan_warning).apply {
            visibility = View.VISIBLE
        }
    }

    override fun hideBasicWarning() {
        requireView().findViewById<AppCompatTextView>(ViewIds.basic_plan_warning).apply {
            visibility = View.GONE
        }
    }

    /**
     * Same layout as showBasicPlan, but it also fills the basic warning with the team-switch text
     * and bolds the phrase about members losing data. Whether the warning shows is left to
     * showBasicWarning and hideBasicWarning.
     */
    override fun showBasicPlanWithWarning() {
        with(requireView()) {
            findViewById<Group>(ViewIds.basic_plan_group).visibility = View.VISIBLE

            val premiumPlanGroup = findViewById<Group>(ViewIds.premium_plan_group)
            if (premiumPlanGroup.visibility == View.VISIBLE) {
                premiumPlanGroup.visibility = View.GONE
            }
            val trialPlanGroup = findViewById<Group>(ViewIds.team_plan_group)
            if (trialPlanGroup.visibility == View.VISIBLE) {
                trialPlanGroup.visibility = View.GONE
            }

            findViewById<AppCompatTextView>(ViewIds.basic_plan_warning)
                .setText(
                    buildWarningText(R.string.choose_plan_switch_basic_team_warning),
                    TextView.BufferType.SPANNABLE
                )
            findViewById<MaterialButton>(ViewIds.restore_subscription_button).visibility =
                View.GONE
            findViewById<AppCompatImageView>(ViewIds.back_button).visibility = View.GONE
            val skipTrialButton = findViewById<MaterialButton>(ViewIds.basic_plan_button)
            skipTrialButton.setOnClickListener {
                presenter.onCloseClicked()
            }
        }
    }

    /**
     * In restore mode only the premium group is hidden, and the basic and team groups keep their
     * state. Otherwise premium becomes the only plan group. The top-left icon is a back arrow or a
     * close icon depending on isShowBackButton, tinted green either way.
     */
    override fun showPlanState(isShowRestoreButton: Boolean, isShowBackButton: Boolean) {
        with(requireView()) {
            if (isShowRestoreButton) {
                findViewById<Group>(ViewIds.premium_plan_group).visibility = View.GONE
                findViewById<MaterialButton>(ViewIds.restore_subscription_button).visibility =
                    View.VISIBLE
            } else {
                findViewById<Group>(ViewIds.premium_plan_group).visibility = View.VISIBLE

                val basicPlanGroup = findViewById<Group>(ViewIds.basic_plan_group)
                if (basicPlanGroup.visibility == View.VISIBLE) {
                    basicPlanGroup.visibility = View.GONE
                }

                val trialPlanGroup = findViewById<Group>(ViewIds.team_plan_group)
                if (trialPlanGroup.visibility == View.VISIBLE) {
                    trialPlanGroup.visibility = View.GONE
                }

                findViewById<MaterialButton>(ViewIds.restore_subscription_button).visibility =
                    View.GONE
            }
            val backButtonIcon =
                if (isShowBackButton) R.drawable.ic_action_back else R.drawable.ic_close_black_24dp
            findViewById<AppCompatImageView>(ViewIds.back_button).apply {
                setImageResource(backButtonIcon)
                supportImageTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.green_alpha_100))
            }
            findViewById<AppCompatImageView>(ViewIds.back_button).visibility = View.VISIBLE
        }
    }

    /**
     * Shows the team group with a blue-tinted back arrow and a create-team button. The analytics
     * event is reported before launching team creation.
     */
    override fun showCreateTeamPlan() {
        with(requireView()) {
            findViewById<Group>(ViewIds.team_plan_group).visibility = View.VISIBLE

            val basicPlanGroup = findViewById<Group>(ViewIds.basic_plan_group)
            if (basicPlanGroup.visibility == View.VISIBLE) {
                basicPlanGroup.visibility = View.GONE
            }

            val premiumPlanGroup = findViewById<Group>(ViewIds.premium_plan_group)
            if (premiumPlanGroup.visibility == View.VISIBLE) {
                premiumPlanGroup.visibility = View.GONE
            }

            findViewById<MaterialButton>(ViewIds.restore_subscription_button).visibility =
                View.GONE

            findViewById<AppCompatImageView>(ViewIds.back_button).apply {
                setImageResource(R.drawable.ic_action_back)
                supportImageTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.blue_alpha_100))
            }
            findViewById<AppCompatImageView>(ViewIds.back_button).visibility = View.VISIBLE
            findViewById<MaterialButton>(ViewIds.team_plan_button).apply {
                this.setText(R.string.choose_plan_create_a_new_team)
                this.setOnClickListener {
                    AnalyticsTracker.getInstance().reportCreateTeamClicked()
                    // Launched from the activity, so the result goes to the activity's
                    // onActivityResult and not to this fragment. Nothing is launched if the
                    // fragment is detached.
                    activity?.startActivityForResult(
                        Intent(activity, TeamCreationActivity::class.java),
                        6273
                    )
                }
            }
        }
    }

    /**
     * Like showCreateTeamPlan, but it also hides both plan warnings, and the team button opens
     * account management in a browser.
     */
    override fun showManageTeamPlan() {
        with(requireView()) {
            findViewById<Group>(ViewIds.team_plan_group).visibility = View.VISIBLE

            val basicPlanGroup = findViewById<Group>(ViewIds.basic_plan_group)
            if (basicPlanGroup.visibility == View.VISIBLE) {
                basicPlanGroup.visibility = View.GONE
            }

            val premiumPlanGroup = findViewById<Group>(ViewIds.premium_plan_group)
            if (premiumPlanGroup.visibility == View.VISIBLE) {
                premiumPlanGroup.visibility = View.GONE
            }

            findViewById<MaterialButton>(ViewIds.restore_subscription_button).visibility =
                View.GONE

            findViewById<AppCompatImageView>(ViewIds.back_button).apply {
                setImageResource(R.drawable.ic_action_back)
                supportImageTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.blue_alpha_100))
            }
            findViewById<AppCompatTextView>(ViewIds.basic_plan_warning).visibility = View.GONE
            findViewById<AppCompatTextView>(ViewIds.premium_plan_warning).visibility =
                View.GONE
            findViewById<AppCompatImageView>(ViewIds.back_button).visibility = View.VISIBLE
            findViewById<MaterialButton>(ViewIds.team_plan_button).apply {
                this.setText(R.string.team_trial_expired_manage_team)
                this.setOnClickListener {
                    // The username is filled into the account URL format string, and an empty
                    // string is used when no API key is stored.
                    val userData = TermiusStorage.getInstance().getApiKey()
                    val intent = Intent(Intent.ACTION_VIEW)
                    val url =
                        getString(
                            R.string.billing_address_with_email,
                            "https://account.example/",
                            userData?.username ?: ""
                        )
                    intent.data = Uri.parse(url)
                    // Without a browser able to handle the VIEW intent, a dialog shows the URL so
                    // the user can open it by hand.
                    if (intent.resolveActivity(requireActivity().packageManager) != null) {
                        requireActivity().startActivity(intent)
                    } else {
                        AlertDialog.Builder(activity)
                            .setTitle(R.string.message_could_not_open_browser)
                            .setMessage(url)
                            .setPositiveButton(android.R.string.ok, null)
                            .show()
                    }
                }
            }
        }
    }

    /**
     * Swaps the premium group for the restore button.
     */
    override fun showRestoreSubscription() {
        requireView().findViewById<Group>(ViewIds.premium_plan_group).visibility = View.GONE
        requireView().findViewById<MaterialButton>(ViewIds.restore_subscription_button)
            .apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    // Token and SKU are read at click time, so they reflect whatever the billing
                    // helper holds at that moment. With no token or SKU a short snackbar is shown;
                    // known SKUs re-select their period, and unknown ones fall back to a full
                    // purchase restore.
                    val token = billingHelper.token
                    val sku = billingHelper.sku
                    val period = mapSkuToPeriod(sku)
                    if (TextUtils.isEmpty(token) || TextUtils.isEmpty(sku)) {
                        view?.let {
                            Snackbars.make(
                                activity,
                                it,
                                R.string.no_subscription_found_snackbar,
                                Snackbar.LENGTH_SHORT
                            ).show()
                        }
                    } else if (period == "old") {
                        billingHelper.restorePurchases()
                    } else {
                        billingHelper.onPlanSelected(period)
                    }
                }
            }
    }

    /**
     * Anchored to the bottom sheet container.
     */
    override fun showAlreadyPurchased() {
        Snackbars.make(
            activity, requireView().findViewById<ConstraintLayout>(ViewIds.bottom_sheet_container)
            , R.string.subscription_purchased_already, Snackbar.LENGTH_LONG
        ).show()
    }

    /**
     * These classes end up as PlanSlide fragment classes that TabPagerAdapter creates by
     * reflection, so each needs a no-argument constructor.
     */
    override fun getTrialTabClass(): Class<out Fragment?> = TeamTrialExpiredPlanFragment::class.java

    override fun getBasicTabClass(): Class<out Fragment?> = BasicPricePlanFragment::class.java

    override fun getPremiumTabClass(): Class<out Fragment?> = PremiumPricePlanFragment::class.java

    override fun getTeamTabClass(): Class<out Fragment?> = TeamPricePlanFragment::class.java

    /**
     * Bolds the first occurrence of the members-will-lose phrase inside the warning. When the
     * localised warning does not contain that phrase exactly, the text is returned without bold.
     * EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge unbolded.
     */
    private fun buildWarningText(@StringRes resId: Int): Spannable {
        val builder = SpannableStringBuilder(getString(resId))
        val membersWillLoseText =
            getString(R.string.choose_plan_switch_members_will_lose_data)
        val indexOf = builder.indexOf(membersWillLoseText)
        if (indexOf >= 0) {
            builder.setSpan(
                StyleSpan(Typeface.BOLD),
                indexOf,
                membersWillLoseText.length + indexOf,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return builder
    }

    /**
     * The group handling matches showPlanState, but the icon is always a green back arrow. The
     * premium warning text is set here, while its visibility is left to showPremiumWarning and
     * hidePremiumWarning.
     */
    override fun showPremiumPlan(isShowRestoreButton: Boolean) {
        with(requireView()) {
            if (isShowRestoreButton) {
                findViewById<Group>(ViewIds.premium_plan_group).visibility = View.GONE
                findViewById<MaterialButton>(ViewIds.restore_subscription_button).visibility =
                    View.VISIBLE
            } else {
                findViewById<Group>(ViewIds.premium_plan_group).visibility = View.VISIBLE

                val basicPlanGroup = findViewById<Group>(ViewIds.basic_plan_group)
                if (basicPlanGroup.visibility == View.VISIBLE) {
                    basicPlanGroup.visibility = View.GONE
                }

                val teamPlanGroup = findViewById<Group>(ViewIds.team_plan_group)
                if (teamPlanGroup.visibility == View.VISIBLE) {
                    teamPlanGroup.visibility = View.GONE
                }

                findViewById<MaterialButton>(ViewIds.restore_subscription_button).visibility =
                    View.GONE
            }

            findViewById<AppCompatTextView>(ViewIds.premium_plan_warning)
                .setText(
                    buildWarningText(R.string.choose_plan_switch_premium_team_warning),
                    TextView.BufferType.SPANNABLE
                )
            findViewById<AppCompatImageView>(ViewIds.back_button).apply {
                setImageResource(R.drawable.ic_action_back)
                supportImageTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.green_alpha_100))
            }
            findViewById<AppCompatImageView>(ViewIds.back_button).visibility = View.VISIBLE
        }
    }

    override fun hidePremiumWarning() {
        requireView().findViewById<AppCompatTextView>(ViewIds.premium_plan_warning).apply {
            visibility = View.GONE
        }
    }

    override fun showPremiumWarning() {
        requireView().findViewById<AppCompatTextView>(ViewIds.premium_plan_warning).apply {
            visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
