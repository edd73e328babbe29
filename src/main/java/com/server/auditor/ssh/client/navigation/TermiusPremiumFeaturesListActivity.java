/*
 * Lists the premium features in a RecyclerView and lets the user buy a monthly or yearly plan; a
 * user who is not logged in gets a create-trial-account button instead. onCreate reads the
 * optional requested feature, picks the image for the theme, swaps the price buttons for account
 * creation when logged out, and fills the feature list. It then sets up the toolbar and the
 * SubscriptionPresenter. The presenter calls back onSkusLoaded, which writes the price buttons and
 * attaches their click handlers, and onPurchased, which closes the screen. onActivityResult
 * forwards billing results to the presenter and reacts to the registration and login flows by
 * result code.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.app.interactor.UserAccountInteractor;
import com.server.auditor.ssh.client.app.interactor.UserAccountInteractorImpl;
import com.server.auditor.ssh.client.billing.SubscriptionCallback;
import com.server.auditor.ssh.client.billing.SubscriptionPresenter;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.helpers.PromoColumnHelper;
import com.server.auditor.ssh.client.models.Subscription;
import com.server.auditor.ssh.client.models.TrialAccount;
import com.server.auditor.ssh.client.navigation.FeaturesAdapter.FeatureItem;
import com.server.auditor.ssh.client.onboarding.TrialLoginActivity;
import com.server.auditor.ssh.client.onboarding.WelcomeActivity;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.ToolbarColorUtils;

import java.util.ArrayList;
import java.util.List;

public class TermiusPremiumFeaturesListActivity extends TransparentStatusBarActivity implements SubscriptionCallback {
    /**
     * Assigned only when the user is not logged in, like subscribeNowTitle and
     * oneSubscriptionText, and null otherwise.
     */
    private Button createAccountButton;
    /**
     * Rows handed to FeaturesAdapter. fillFeatures appends to this list once, in onCreate.
     */
    private List<FeatureItem> items = new ArrayList();
    private TextView oneSubscriptionText;
    private SubscriptionPresenter presenter;
    /**
     * Lays out the promo column of the RecyclerView. It is cleared on configuration change and on
     * destroy.
     */
    private PromoColumnHelper promoColumnHelper = new PromoColumnHelper();
    private RecyclerView recyclerView;
    /**
     * The feature that the launcher asked about. It stays null when the extra is absent or 0, and
     * it is forwarded to registration when set.
     */
    private Integer requestedFeatureKey = null;
    private TextView saveTitle;
    private MaterialButton monthlyButton;
    private TextView subscribeNowTitle;
    private MaterialButton yearlyButton;

    /**
     * Applies the toolbar colour, enables the up arrow and sets the default title. It then
     * switches to the expired title when the account is an inactive trial.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar and the action bar are null-checked separately, because the layout may lack
        // the toolbar and getSupportActionBar can return null.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ToolbarColorUtils.applyColor(toolbar, ThemeUtils.getColorFromAttr(this, R.attr.toolbarElementColor));
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDefaultDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.termius_premium_features_action_bar_title_1);

            // The listener's showTrialPromo is empty, so the interactor serves here only to supply
            // getUserAccount.
            UserAccountInteractorImpl userAccountInteractor = new UserAccountInteractorImpl(TermiusStorage.getInstance().getAppPreferences(), TermiusStorage.getInstance().getKeyValueStorage(), new UserAccountInteractor.Listener() {
                @Override
                public void showTrialPromo() {
                }
            });

            userAccountInteractor.getUserAccount().observe(this, new Observer<Subscription>() {
                @Override
                public void onChanged(Subscription account) {
                    // Only an inactive TrialAccount changes the title. Any other account,
                    // including an active trial, keeps the default title.
                    if (account instanceof TrialAccount && !account.isActive()) {
                        // The title changes only while the activity is resumed. A value delivered
                        // while the activity is merely started is skipped and is not redelivered
                        // later unless the data changes again.
                        if (TermiusPremiumFeaturesListActivity.this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                            actionBar.setTitle(R.string.termius_premium_features_action_bar_title_expired);
                        }
                    }
                }
            });
        }
    }

    /**
     * The callback is set before the active check so that later price and purchase events reach
     * this activity. When the subscription is already active, onSkusLoaded runs at once and fills
     * the buttons from whatever price texts the presenter holds.
     */
    private void setupPresenter() {
        this.presenter = new SubscriptionPresenter(this);
        this.presenter.setCallback(this);
        if (this.presenter.isSubscriptionActive()) {
            onSkusLoaded();
        }
    }

    private void closeScreen() {
        finish();
    }

    /**
     * Launches without a requested feature, so launch adds no extra.
     */
    public static void launch(Context context) {
        launch(context, null);
    }

    /**
     * A tap starts a purchase only when the presenter exists, the subscription is active, getToken
     * is empty and the plan has a non-empty price text. Otherwise the tap is ignored. For example,
     * a monthly tap whose price text is empty returns without calling onPlanSelected.
     */
    private void onSubscriptionButtonClick(View view) {
        String text;
        SubscriptionPresenter subscriptionPresenter;
        String sku;
        switch (view.getId()) {
            case R.id.monthly_subscription_button:
                if (this.presenter != null && this.presenter.isSubscriptionActive() && TextUtils.isEmpty(this.presenter.getToken())) {
                    text = this.presenter.getPriceText("monthly");
                    if (!TextUtils.isEmpty(text)) {
                        subscriptionPresenter = this.presenter;
                        sku = "monthly";
                        subscriptionPresenter.onPlanSelected(sku);
                        return;
                    }
                    return;
                }
                return;
            case R.id.yearly_subscription_button:
                if (this.presenter != null && this.presenter.isSubscriptionActive() && TextUtils.isEmpty(this.presenter.getToken())) {
                    text = this.presenter.getPriceText("yearly");
                    if (!TextUtils.isEmpty(text)) {
                        subscriptionPresenter = this.presenter;
                        sku = "yearly";
                        subscriptionPresenter.onPlanSelected(sku);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onPurchased() {
        closeScreen();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the presenter only when it exists and the subscription is active. Each
        // result is then also checked against the codes below.
        if (this.presenter != null && this.presenter.isSubscriptionActive()) {
            this.presenter.onActivityResult(requestCode, resultCode, data);
        }
        // Result code 2 carries an email and password in data, which must be non-null here. They
        // are passed to the trial login screen, onboarding is marked as passed, and login starts
        // with request code 4.
        if (resultCode == 2) {
            Intent loginIntent = new Intent(this, TrialLoginActivity.class);
            loginIntent.putExtra(TrialLoginActivity.EXTRA_EMAIL, data.getStringExtra(TrialLoginActivity.EXTRA_EMAIL));
            loginIntent.putExtra(TrialLoginActivity.EXTRA_PASSWORD, data.getStringExtra(TrialLoginActivity.EXTRA_PASSWORD));
            TermiusStorage.getInstance().getPreferences().edit().putBoolean(WelcomeActivity.KEY_ONBOARDING_PASSED, true).apply();
            startActivityForResult(loginIntent, 4);
        }
        // Result code 1 closes this screen.
        if (resultCode == 1) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.promoColumnHelper.clear();
        this.promoColumnHelper.setup(this, this.recyclerView, getResources().getDimensionPixelSize(R.dimen.termius_premium_features_promo_column_widdth));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.termius_premium_features_layout);

        // 0 means no feature was requested, so requestedFeatureKey stays null.
        int requestFeatureType = getIntent().getIntExtra("request_feature_key", 0);
        if (requestFeatureType != 0) {
            this.requestedFeatureKey = requestFeatureType;
        }

        this.recyclerView = (RecyclerView) findViewById(R.id.features_recycler_view);
        this.yearlyButton = (MaterialButton) findViewById(R.id.yearly_subscription_button);
        this.monthlyButton = (MaterialButton) findViewById(R.id.monthly_subscription_button);
        this.saveTitle = (TextView) findViewById(R.id.save_title);
        ImageView centralImage = (ImageView) findViewById(R.id.bottom_center_image);
        // Theme id 0 uses the dark variant of the image, and any other id uses the regular one.
        if (AppPreferences.getInstance().getThemeId() == 0) {
            centralImage.setImageResource(R.drawable.ic_updated_devices_dark);
        } else {
            centralImage.setImageResource(R.drawable.ic_updated_devices);
        }

        // Logged-out users see a try-now title and a create-account button in place of the price
        // buttons and the savings title. INVISIBLE hides those views but keeps their space in the
        // layout.
        if (!TermiusStorage.getInstance().isLoggedIn()) {
            this.createAccountButton = (Button) findViewById(R.id.create_account_button);
            this.subscribeNowTitle = (TextView) findViewById(R.id.title_subscribe_now);
            this.oneSubscriptionText = (TextView) findViewById(R.id.one_subscription_text);

            this.monthlyButton.setVisibility(View.INVISIBLE);
            this.yearlyButton.setVisibility(View.INVISIBLE);
            this.saveTitle.setVisibility(View.INVISIBLE);
            this.createAccountButton.setVisibility(View.VISIBLE);

            this.subscribeNowTitle.setText(getString(R.string.termius_try_now_title));
            this.oneSubscriptionText.setText(getString(R.string.access_all_features_trial));

            // Registration opens in trial mode and passes along the requested feature when one was
            // given. It reports back to onActivityResult under request code 3.
            this.createAccountButton.setOnClickListener(view1 -> {
                Intent registrationIntent = new Intent(this, LoginActivity.class);
                registrationIntent.setAction("sa_action_registration_for_trial");
                if (this.requestedFeatureKey != null) {
                    registrationIntent.putExtra("future_type", this.requestedFeatureKey);
                }
                startActivityForResult(registrationIntent, 3);
            });
        }

        // The list is filled before it is handed to the adapter, so every row shows without a
        // change notification. Rows are appended, so a second call would list every row twice.
        fillFeatures(true);

        RecyclerView.Adapter adapter = new FeaturesAdapter(this.items);
        this.recyclerView.setAdapter(adapter);
        this.promoColumnHelper.setup(this, this.recyclerView, getResources().getDimensionPixelSize(R.dimen.termius_premium_features_promo_column_widdth));
        // setupPresenter runs last, because an active subscription calls onSkusLoaded immediately,
        // and that method needs the button and title fields found above.
        setupToolbar();
        setupPresenter();
    }

    @Override
    protected void onDestroy() {
        this.promoColumnHelper.clear();
        // The callback is cleared before release so that the presenter has no reference back to
        // this activity afterwards.
        this.presenter.setCallback(null);
        this.presenter.release();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like back and reports the event as handled.
        onBackPressed();
        return true;
    }

    @Override
    public void onSkusLoaded() {
        String monthlyText;
        String yearlyText;
        if (this.presenter != null) {
            yearlyText = this.presenter.getPriceText("yearly");
            if (!TextUtils.isEmpty(yearlyText)) {
                // Both texts are read here, and the savings title comes from comparing the monthly
                // and yearly price texts.
                monthlyText = this.presenter.getPriceText("monthly");
                yearlyText = this.presenter.getPriceText("yearly");
                this.saveTitle.setText(this.presenter.getSavingsPercent(monthlyText, yearlyText));
                String monthlyPrice = getString(R.string.premium_price_plan_button_per_month);
                String yearlyPrice = getString(R.string.premium_price_plan_button_per_year);
                // Each button shows the price on the first line and the per-period label on the
                // second.
                SpannableStringBuilder yearlyPriceString = new SpannableStringBuilder();
                yearlyPriceString.append(yearlyText).append("\n");
                // The price gets 16dp and the rest 12dp; with a price of length 6, the 16dp span
                // covers 0 to 6 and the 12dp span covers 6 to the end, including the newline.
                yearlyPriceString.setSpan(new AbsoluteSizeSpan(16, true), 0, yearlyText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                yearlyPriceString.append(yearlyPrice);
                // The 12dp span starts exactly where the 16dp span ends, so the two sizes never
                // overlap.
                yearlyPriceString.setSpan(new AbsoluteSizeSpan(12, true), yearlyText.length(), yearlyPriceString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                this.yearlyButton.setText(yearlyPriceString, TextView.BufferType.SPANNABLE);

                SpannableStringBuilder monthlyPriceString = new SpannableStringBuilder();
                monthlyPriceString.append(monthlyText).append("\n");
                monthlyPriceString.setSpan(new AbsoluteSizeSpan(16, true), 0, monthlyText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                monthlyPriceString.append(monthlyPrice);
                monthlyPriceString.setSpan(new AbsoluteSizeSpan(12, true), monthlyText.length(), monthlyPriceString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                this.monthlyButton.setText(monthlyPriceString, TextView.BufferType.SPANNABLE);
            }
        }
        // The buttons get their listeners only here, not in onCreate, so they do nothing until
        // onSkusLoaded has run.
        this.yearlyButton.setOnClickListener(view -> onSubscriptionButtonClick(view));
        this.monthlyButton.setOnClickListener(view -> onSubscriptionButtonClick(view));
    }

    /**
     * CLEAR_TOP closes any activities above an existing instance of this screen in the task. The
     * extra is added only when non-null, which matches the 0 default that onCreate reads.
     */
    public static void launch(Context context, Integer requestFeature) {
        Intent intent = new Intent(context, TermiusPremiumFeaturesListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (requestFeature != null) {
            intent.putExtra("request_feature_key", requestFeature);
        }
        context.startActivity(intent);
    }

    /**
     * Appends rows in a fixed order: the basic header, an empty row, the premium header, then one
     * row per premium feature with its title and subtitle. isSubscribed picks the header wording
     * and is passed to every feature row.
     */
    private void fillFeatures(boolean isSubscribed) {
        this.items.add(FeatureItem.ofHeader(isSubscribed ? getString(R.string.termius_basic_features_header) : getString(R.string.termius_basic_features_header_expired)));
        this.items.add(FeatureItem.empty());
        this.items.add(FeatureItem.ofHeader(isSubscribed ? getString(R.string.termius_premium_features_header) : getString(R.string.termius_premium_features_header_expired)));
        this.items.add(FeatureItem.of(getString(R.string.termius_premium_features_sync_title), getString(R.string.termius_premium_features_sync_subtitle), isSubscribed));
        this.items.add(FeatureItem.of(getString(R.string.termius_premium_features_sftp_title), getString(R.string.termius_premium_features_sftp_subtitle), isSubscribed));
        this.items.add(FeatureItem.of(getString(R.string.termius_premium_features_dns_discover_title), getString(R.string.termius_premium_features_dns_discover_subtitle), isSubscribed));
        this.items.add(FeatureItem.of(getString(R.string.termius_premium_features_proxy_title), getString(R.string.termius_premium_features_proxy_subtitle), isSubscribed));
        this.items.add(FeatureItem.of(getString(R.string.termius_premium_features_snippets_title), getString(R.string.termius_premium_features_snippets_subtitle), isSubscribed));
        this.items.add(FeatureItem.of(getString(R.string.termius_premium_features_tabs_title), getString(R.string.termius_premium_features_tabs_subtitle), isSubscribed));
        this.items.add(FeatureItem.of(getString(R.string.termius_premium_features_paste_pass_title), getString(R.string.termius_premium_features_paste_pass_subtitle), isSubscribed));
        this.items.add(FeatureItem.of(getString(R.string.termius_premium_features_autocomplete_title), getString(R.string.termius_premium_features_autocomplete_subtitle), isSubscribed));
        this.items.add(FeatureItem.of(getString(R.string.termius_premium_features_aws_import_title), getString(R.string.termius_premium_features_aws_import_subtitle), isSubscribed));
        this.items.add(FeatureItem.of(getString(R.string.termius_premium_features_ssh_agent_title), getString(R.string.termius_premium_features_ssh_agent_subtitle), isSubscribed));
        this.items.add(FeatureItem.of(getString(R.string.termius_premium_features_variables_title), getString(R.string.termius_premium_features_variables_subtitle), isSubscribed));
        this.items.add(FeatureItem.of(getString(R.string.termius_premium_features_jump_host_title), getString(R.string.termius_premium_features_jump_host_subtitle), isSubscribed));
        this.items.add(FeatureItem.of(getString(R.string.termius_premium_features_fingerprint_title), getString(R.string.termius_premium_features_fingerprint_subtitle), isSubscribed));
        this.items.add(FeatureItem.of(getString(R.string.termius_premium_features_lock_pattern_title), getString(R.string.termius_premium_features_lock_pattern_subtitle), isSubscribed));
        this.items.add(FeatureItem.of(getString(R.string.termius_premium_features_widget_title), getString(R.string.termius_premium_features_widget_subtitle), isSubscribed));
        this.items.add(FeatureItem.of(getString(R.string.termius_premium_features_cli_title), getString(R.string.termius_premium_features_cli_subtitle), isSubscribed));
    }
}
