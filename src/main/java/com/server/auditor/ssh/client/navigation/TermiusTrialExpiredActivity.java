/*
 * Shows the plan-choice screen and leaves its decisions to a PremiumPricePresenter, the
 * activity-scoped TermiusTrialExpiredViewModel, while implementing the view actions that presenter
 * calls: confirmation dialogs, opening the billing page in a browser, starting account-fetching
 * and downgrade screens, and finishing with a result. onResume, onPause, activity results and the
 * back key are passed to the presenter. A static trialScreenShowing flag, set by the launcher
 * before it starts the screen and cleared in onDestroy, keeps a second copy from being opened. The
 * launcher sends show_basic_plan, true for trial expiry and false for other sources, and onCreate
 * passes it to the presenter with the app preferences.
 */
package com.server.auditor.ssh.client.navigation;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.analytics.AvoEventTracker;

public final class TermiusTrialExpiredActivity
        extends TransparentStatusBarActivity
        implements PremiumPricePresenter.MainScreenView {
    /**
     * Shared launcher instance through which callers open this screen.
     */
    public static final TrialExpiredLauncher Companion = new TrialExpiredLauncher();
    /**
     * Static, so it covers all instances for the life of the process.
     */
    private static boolean trialScreenShowing;

    @SuppressLint({"SourceLockedOrientationActivity"})
    private final void lockOrientationForPhones() {
        if (!getResources().getBoolean(R.bool.isTablet)) {
            // 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; tablets keep free rotation.
            setRequestedOrientation(1);
        }
    }

    private PremiumPricePresenter presenter;

    public static final boolean isTrialScreenShowing() {
        return trialScreenShowing;
    }

    public static final void setTrialScreenShowing(boolean trialScreenShowing) {
        TermiusTrialExpiredActivity.trialScreenShowing = trialScreenShowing;
    }

    @Override
    public void openBillingPage()  {
        Intent openPlanPage = new Intent(Intent.ACTION_VIEW);

        ApiKey credentials = TermiusStorage
                .getInstance()
                .getApiKey();
        // The format resource gets the base address and the stored username, or an empty string
        // when there is no API key or username.
        String link = getString(
                R.string.billing_address_with_email,
                "https://account.app.example/",
                credentials != null && credentials.getUsername() != null
                        ? credentials.getUsername()
                        : ""
        );

        openPlanPage.setData(Uri.parse(link));
        // resolveActivity returns null when no installed app handles the view intent; the dialog
        // then shows the address as text.
        if (openPlanPage.resolveActivity(getPackageManager()) != null) {
            startActivity(openPlanPage);
        } else {
            new AlertDialog
                    .Builder(this)
                    .setTitle(R.string.message_could_not_open_browser)
                    .setMessage(link)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    @Override
    public void showPremiumConfirmDialog() {
        AlertDialog.Builder result = new AlertDialog.Builder(this);
        result.setTitle(R.string.trial_expired_are_you_sure_dialog_title);
        result.setMessage(R.string.trial_expired_switch_to_premium_confirm);
        // Each dialog reports both answers to the presenter: confirming calls onTrialOwnerRetry,
        // cancelling calls onSlidesReset.
        result.setPositiveButton(R.string.trial_expired_continue_button,
                (dialogInterface, i) -> getPresenter(TermiusTrialExpiredActivity.this).onTrialOwnerRetry());
        result.setNegativeButton(R.string.cancel,
                (dialogInterface, i) -> getPresenter(TermiusTrialExpiredActivity.this).onSlidesReset());
        result.show();
    }

    @Override
    public void showSwitchToBasicDialog() {
        AlertDialog.Builder result = new AlertDialog.Builder(this);
        result.setTitle(R.string.trial_expired_are_you_sure_dialog_title);
        result.setMessage(R.string.trial_expired_switch_to_basic_confirm);
        // Confirming calls onContinueClicked, cancelling calls onPlansRefreshed.
        result.setPositiveButton(R.string.trial_expired_continue_button,
                (dialogInterface, i) -> getPresenter(TermiusTrialExpiredActivity.this).onContinueClicked());
        result.setNegativeButton(R.string.cancel,
                (dialogInterface, i) -> getPresenter(TermiusTrialExpiredActivity.this).onPlansRefreshed());
        result.show();
    }

    @Override
    public void showSwitchToPremiumDialog() {
        AlertDialog.Builder result = new AlertDialog.Builder(this);
        result.setTitle(R.string.trial_expired_are_you_sure_dialog_title);
        result.setMessage(R.string.trial_expired_switch_to_premium_confirm);
        // Confirming calls onTeamOwnerBackPressed, cancelling calls onSlidesReset.
        result.setPositiveButton(R.string.trial_expired_continue_button,
                (dialogInterface, i) -> getPresenter(TermiusTrialExpiredActivity.this).onTeamOwnerBackPressed());
        result.setNegativeButton(R.string.cancel,
                (dialogInterface, i) -> getPresenter(TermiusTrialExpiredActivity.this).onSlidesReset());
        result.show();
    }


    @Override
    public void openFetchingAccount() {
        Intent pleaseWaitWhileAccountIsCreated = new Intent(this, FetchingAccountActivity.class);
        // The result arrives in onActivityResult with this request code and is passed to the
        // presenter.
        startActivityForResult(pleaseWaitWhileAccountIsCreated, 5384);
    }

    @Override
    public void openDowngradeScreen(int requestCode) {
        Intent downgradeIntent = new Intent(this, DowngradeToPersonalActivity.class);
        // The presenter picks the request code so it can tell this result apart when it comes
        // back.
        startActivityForResult(downgradeIntent, requestCode);
    }

    @Override
    public void finishCancelled() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void finishSuccessfully() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on, so the presenter handles both the account-fetching and the
        // downgrade screens.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not close the screen by itself; it closes when the
        // presenter calls finishCancelled or finishSuccessfully.
        presenter.onPreviousClicked();
    }

    @Override
    protected void onCreate(Bundle savedState) {
        TermiusStorage instance = TermiusStorage.getInstance();
        // The theme is applied and portrait is requested before super.onCreate; the base class
        // then applies the theme again and styles the status bar.
        ThemeUtils.applyTheme(this, AppPreferences.getInstance().getThemeId());
        lockOrientationForPhones();
        super.onCreate(savedState);

        // The view model outlives configuration changes, so presenter state survives rotation
        // while attach runs again on each onCreate.
        ViewModel viewModel = new ViewModelProvider(this).get(TermiusTrialExpiredViewModel.class);
        presenter = (PremiumPricePresenter) viewModel;
        boolean showBasicPlan = true;
        Intent activityIntent = this.getIntent();
        if (activityIntent != null) {
            // The flag defaults to true when the intent has no extra.
            showBasicPlan = activityIntent.getBooleanExtra("show_basic_plan", true);
        }
        TermiusStorage internalStorage = TermiusStorage.getInstance();
        AppPreferences preferences = internalStorage.getAppPreferences();
        presenter.attach(this, showBasicPlan, preferences);
        setContentView(R.layout.termius_trial_expired_activity_layout);
    }

    @Override
    protected void onDestroy() {
        // Clears both flags so the launcher can open the screen again.
        TermiusApplication.setTrialScreenOpened(false);
        trialScreenShowing = false;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The presenter is paused before the activity itself.
        presenter.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    /**
     * Static helper that guards and starts this screen and records which source opened it.
     */
    public static final class TrialExpiredLauncher {
        private TrialExpiredLauncher() {}

        public final boolean isScreenShowing() {
            return TermiusTrialExpiredActivity.isTrialScreenShowing();
        }

        public final void setScreenShowing(boolean showing) {
            TermiusTrialExpiredActivity.setTrialScreenShowing(showing);
        }

        public final void launchIfTrialExpired(Context context) {
            // Opens nothing while a copy is already showing or the application reports the plan
            // screen as blocked.
            if (!isScreenShowing() && !TermiusApplication.isPlanScreenBlocked()) {
                // The flag is set before startActivity, so a second call before the activity
                // exists is also refused.
                setScreenShowing(true);
                Intent result = new Intent(context, TermiusTrialExpiredActivity.class);
                result.putExtra("show_basic_plan", true);
                context.startActivity(result);
                AnalyticsTracker
                        .getInstance()
                        .trackChoosePlanOpened(AvoEventTracker.ChoosePlanSource.TRIAL_EXPIRED);
            }
        }

        /**
         * Same guard as above, but the basic plan is hidden and the caller's source is sent to
         * analytics.
         */
        public final void launchForPlanSource(Context context, AvoEventTracker.ChoosePlanSource choosePlanSource) {
            if (!isScreenShowing() && !TermiusApplication.isPlanScreenBlocked()) {
                setScreenShowing(true);
                Intent result = new Intent(context, TermiusTrialExpiredActivity.class);
                result.putExtra("show_basic_plan", false);
                context.startActivity(result);
                AnalyticsTracker
                        .getInstance()
                        .trackChoosePlanOpened(choosePlanSource);
            }
        }
    }

    /**
     * Static accessor the dialog lambdas use to reach the private presenter.
     */
    public static final PremiumPricePresenter getPresenter(TermiusTrialExpiredActivity activity) {
        PremiumPricePresenter presenter = activity.presenter;
        return presenter;
    }
}
