/*
 * Shows the signed-in user's profile screen: sync and reload controls, cloud-server import,
 * account actions, and one subscription section chosen from several account kinds.
 * UserProfileViewModel decides which section to show and calls back through ProfileCallbacks, so
 * the show* methods render whatever state the view model picked. Sync service results reach
 * onServiceCallback and are passed on to the view model, while sync progress comes from a shared
 * LiveData whose changes re-run updateSyncStatus. onCreate must obtain the activity-scoped view
 * models before onCreateView observes them. onResume registers the fragment as a sync listener and
 * onPause removes it.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.snackbar.Snackbar;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.app.changepassword.ChangePasswordActivity;
import com.server.auditor.ssh.client.app.changepassword.LogoutHelper;
import com.server.auditor.ssh.client.billing.SubscriptionViewModel;
import com.server.auditor.ssh.client.billing.SubscriptionPresenter;
import com.server.auditor.ssh.client.contracts.HostEditorContract;
import com.server.auditor.ssh.client.fragments.userprofile.user2fa.TwoFactorPresenter;
import com.server.auditor.ssh.client.fragments.userprofile.user2fa.UserProfile2faLayout;
import com.server.auditor.ssh.client.iaas.base.CloudServersActivity;
import com.server.auditor.ssh.client.models.GitHubStudentAccount;
import com.server.auditor.ssh.client.models.GitHubTeacherAccount;
import com.server.auditor.ssh.client.models.TeamManagerInfo;
import com.server.auditor.ssh.client.models.TeamOwnerAccount;
import com.server.auditor.ssh.client.navigation.SubscriptionNavigator;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.settings.UnsyncedLogoutActivity;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;
import com.server.auditor.ssh.client.ui.base.BaseFragment;
import com.server.auditor.ssh.client.ui.base.ViewStyler;
import com.server.auditor.ssh.client.utils.ConnectionChecker;
import com.server.auditor.ssh.client.utils.DateFormatUtils;
import com.server.auditor.ssh.client.utils.EmailValidator;
import com.server.auditor.ssh.client.utils.Snackbars;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.analytics.AvoEventTracker;
import com.server.auditor.ssh.client.utils.dialogs.DialogBuilderHelper;
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogHelper;
import com.server.auditor.ssh.client.widget.validation.FieldValidator;

import timber.log.Timber;

/**
 * Acts as the passive view for UserProfileViewModel. Almost every decision about what to show
 * comes from the view model, and this class only maps that decision onto views and click
 * listeners. Listener wiring is overwritten several times: hideBuySubscription restores the
 * logged-in listeners, while the free, trial and premium paths install onboarding listeners
 * afterwards. The order of calls inside each show method therefore decides which behaviour the
 * sync, reload and import rows end up with.
 */
public class UserProfileFragment extends BaseFragment implements HostEditorContract, SyncCallbackResultReceiver, UserProfileViewModel.ProfileCallbacks {
    /**
     * Request codes for started activities. onActivityResult handles only
     * REQUEST_CLOUD_SERVERS_LOAD and REQUEST_CODE_UNSYNCED_LOGOUT; the rest only record which
     * entry point launched onboarding.
     */
    private static final int REQUEST_CODE_ONBOARDING = 105;
    private static final int REQUEST_CODE_CLOUD_SERVERS = 108;
    private static final int REQUEST_CLOUD_SERVERS_LOAD = 457;
    private static final int REQUEST_CODE_UNSYNCED_LOGOUT = 128;
    private static final int REQUEST_CODE_DIGITAL_OCEAN = 114;

    /**
     * These period keys are passed to onPlanSelected and are also used as lookup keys for the
     * presenter's price text and price formatting, so both uses must agree on the same values.
     */
    private static final String MONTHLY_PERIOD = "monthly";
    private static final String YEARLY_PERIOD = "yearly";

    private AppPreferences preferences;
    private View rootView;
    private TextView premiumTitleView, saveTitleView, syncNowView;
    private TextView monthlyPriceView, yearlyPriceView, teamManagerInfoView;
    private TextView teamManageLink, teamRenewalInfoView, accountLinkView;
    private TextView reloadButton, restoreButton, todayView;
    private TextView syncTimeView;
    private LinearLayout syncLayout, monthlyButton, yearlyButton;
    private ConstraintLayout buySubscriptionLayout, managerUserLayout;
    private ProgressBar progressBar;
    /**
     * textColorRes and backgroundColorRes are colour resource ids picked from the theme id in
     * onCreateView. setReloadEnabled and setRestoreEnabled switch between them, so both must be
     * set before either of those methods runs.
     */
    private int textColorRes, backgroundColorRes, themeMode;
    /**
     * Holds the most recent progress dialog, from either the logout confirmation or
     * showProgressDialog. onPause and hideProgress dismiss it when it is non-null.
     */
    private ProgressDialogHelper progressDialog;
    /**
     * Kept from onCreateView so that showChangeUsernameDialog can inflate its layout later. That
     * dialog therefore depends on the view having been created.
     */
    private LayoutInflater layoutInflater;
    /**
     * Limits the trial-expired screen to one showing per fragment instance. The constructor sets
     * it to false, and afterwards it takes the return value of showTrialExpired, so a false return
     * lets the screen be tried again on the next expired callback.
     */
    private boolean trialExpiredShown;
    private UserProfileViewModel viewModel;
    /**
     * Activity-scoped holder of the SubscriptionPresenter LiveData. When its current value is
     * null, the purchase layout is hidden and restorePurchases does nothing past disabling its
     * button.
     */
    private UserProfileActivity.SubscriptionViewModel subscriptionViewModel;
    private UserProfile2faLayout twoFactorLayout;
    private TwoFactorPresenter twoFactorPresenter;


    /**
     * Preferences are read from the storage singleton when the fragment is constructed, so they
     * are already available when onCreate calls restoreSyncState.
     */
    public UserProfileFragment() {
        preferences = TermiusStorage.getInstance().getAppPreferences();
        trialExpiredShown = false;
    }

    private void bindLogoutButton(final View rootView) {
        TextView buttonLogout = (TextView) rootView.findViewById(R.id.buttonLogout);
        buttonLogout.setOnClickListener(v -> startLogout());
    }

    private void bindPremiumViews(View view) {
        premiumTitleView = (TextView) view.findViewById(R.id.premium_title);
        saveTitleView = (TextView) view.findViewById(R.id.save_title);
    }

    private void bindReloadButton(View view) {
        reloadButton = (TextView) view.findViewById(R.id.reloadButton);

        // Both buttons are disabled before the in-progress check so a second tap cannot start
        // another reload. If a sync is running, they stay disabled until updateSyncStatus sees a
        // finished sync that has a recorded time.
        reloadButton.setOnClickListener(v -> {
            setReloadEnabled(false);
            setSyncEnabled(false);
            LiveData<Boolean> syncStatus = TermiusStorage.getInstance().getSyncInProgressLiveData();
            // Here a null LiveData value counts as idle and the reload goes ahead. startSync
            // treats null the other way and stops.
            if (syncStatus.getValue() != null && syncStatus.getValue()) {
                return;
            }
            checkIdentityAndReload();
        });
    }

    private void bindSyncNow(View view) {
        syncLayout = (LinearLayout) view.findViewById(R.id.syncLinLay);
        syncNowView = (TextView) syncLayout.findViewById(R.id.sync_now_view);
        syncLayout.setOnClickListener(v -> startSync());
    }

    private void bindSyncTime(View view) {
        syncTimeView = (TextView) view.findViewById(R.id.syncTimeTextView);
        LiveData<Boolean> syncStatus = TermiusStorage.getInstance().getSyncInProgressLiveData();
        // Each call adds a new observer tied to the view lifecycle. bindAllViews calls this method
        // again, so every hideBuySubscription adds one more observer, and each one runs
        // updateSyncStatus on every change.
        syncStatus.observe(getViewLifecycleOwner(), syncState -> updateSyncStatus(syncState));
    }

    /**
     * The verify row is enabled only while the email is unconfirmed. This method also wires the
     * change-username button, which only notifies the view model; the dialog itself comes back
     * later through showChangeUsernameDialog.
     */
    private void bindVerifyEmail(View view) {
        View layout = view.findViewById(R.id.verifyEmailLayout);
        TextView verifyEmailTextView = (TextView) view.findViewById(R.id.verifyEmail);

        if (TermiusStorage.getInstance().isEmailConfirmed()) {
            verifyEmailTextView.setText(R.string.verified);
            layout.setEnabled(false);
        } else {
            verifyEmailTextView.setText(R.string.not_verified);
            layout.setEnabled(true);
        }

        layout.setOnClickListener(v -> {
            v.setEnabled(false);
            // The row is disabled for 10000 ms (ten seconds) whatever the user answers in the
            // dialog, so repeated taps cannot stack dialogs or verification requests. The Handler
            // posts the re-enable to the looper of the click thread.
            new Handler().postDelayed(() -> v.setEnabled(true), 10000);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.email_verification)
                    .setMessage(R.string.send_email_dialog_message)
                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                        SAFactory.getInstance().getSyncManager().requestVerifyEmail();
                        dialog.dismiss();
                    })
                    .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss());
            builder.create().show();
        });

        TextView showChangeUsernameWidget = (TextView) view.findViewById(R.id.buttonChangeUsername);
        showChangeUsernameWidget.setOnClickListener(v -> viewModel.onChangeUsernameClicked());
    }

    private void bindUser2faLayout(View view) {
        twoFactorLayout = (UserProfile2faLayout) view.findViewById(R.id.user_2fa_layout_item);
    }

    // Maps a purchased product id to its billing period; unknown ids are legacy plans
    private String getPlanPeriod(String planSku) {
        String result;
        // Matches literal product ids. For example, "annual_v5_99.00" gives YEARLY_PERIOD, and any
        // id not listed gives "old", so the method never returns null.
        switch (planSku) {
            case "monthly_v5_9.99":
                result = MONTHLY_PERIOD;
                break;
            case "annual_v5_99.00":
                result = YEARLY_PERIOD;
                break;
            default:
                result = "old";
                break;
        }
        return result;
    }

    /**
     * Restores the logged-in behaviour of the sync, reload and import rows, undoing any onboarding
     * listeners set by showFreeAccount or the premium and trial paths. Show methods that call
     * bindImportButtons or set onboarding listeners after this keep those listeners.
     */
    private void bindAllViews() {
        bindSyncNow(rootView);
        bindSyncTime(rootView);
        bindReloadButton(rootView);
        bindAwsImport(rootView);
        bindDigitalOceanImport(rootView);
    }

    /**
     * Points the sync, reload and both import rows at onboarding and tints them with textColorRes.
     * Each child of the sync row is cast to TextView, so that layout must contain only TextViews.
     */
    private void bindImportButtons() {
        LinearLayout syncLinLay = (LinearLayout) rootView.findViewById(R.id.syncLinLay);
        int count = syncLinLay.getChildCount();

        for (int i = 0; i < count; i++) {
            ((TextView) syncLinLay.getChildAt(i)).setTextColor(getResources().getColor(textColorRes));
        }
        syncLinLay.setOnClickListener(v -> OnboardingActivity.start(getActivity(), REQUEST_CODE_ONBOARDING));

        TextView reloadButton = (TextView) rootView.findViewById(R.id.reloadButton);
        reloadButton.setEnabled(true);
        reloadButton.setTextColor(getResources().getColor(textColorRes));
        reloadButton.setOnClickListener(v -> OnboardingActivity.start(getActivity(), REQUEST_CODE_ONBOARDING));

        TextView importAWSLinLay = (TextView) rootView.findViewById(R.id.importAWSLinLay);
        importAWSLinLay.setTextColor(getResources().getColor(textColorRes));
        importAWSLinLay.setOnClickListener(v -> OnboardingActivity.start(getActivity(), REQUEST_CODE_CLOUD_SERVERS));

        TextView importDigitalOceanLinLay = (TextView) rootView.findViewById(R.id.importDigitalOceanLinLay);
        importDigitalOceanLinLay.setTextColor(getResources().getColor(textColorRes));
        importDigitalOceanLinLay.setOnClickListener(v -> OnboardingActivity.start(getActivity(), REQUEST_CODE_CLOUD_SERVERS));
    }

    /**
     * Looks up the subscription views used by every show* method, so it must run in onCreateView
     * before any view-model callback renders a section. The link views open the account page in a
     * browser.
     */
    public void bindSubscriptionViews(View view) {
        teamManagerInfoView = (TextView) view.findViewById(R.id.manager_of_team_info);
        teamManageLink = (TextView) view.findViewById(R.id.team_subscription_manage_link);
        teamRenewalInfoView = (TextView) view.findViewById(R.id.team_subscription_renewal_info_title);
        managerUserLayout = (ConstraintLayout) view.findViewById(R.id.manager_user_layout);
        buySubscriptionLayout = (ConstraintLayout) view.findViewById(R.id.buy_subscription_layout);
        monthlyButton = (LinearLayout) view.findViewById(R.id.monthly_subscription_button);
        yearlyButton = (LinearLayout) view.findViewById(R.id.yearly_subscription_button);
        monthlyPriceView = (TextView) view.findViewById(R.id.monthly_price_value_title);
        yearlyPriceView = (TextView) view.findViewById(R.id.yearly_price_value_title);
        restoreButton = (TextView) view.findViewById(R.id.restore_subscription);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBarSubscript);
        todayView = (TextView) view.findViewById(R.id.textViewToday);
        accountLinkView = (TextView) view.findViewById(R.id.link_to_account);

        restoreButton.setOnClickListener(v -> restorePurchases());
        teamManageLink.setOnClickListener(v -> openAccountPage());
        accountLinkView.setOnClickListener(v -> openAccountPage());
        // A team member's row opens the team's public keys.
        teamManagerInfoView.setOnClickListener(v -> getParentFragmentManager().beginTransaction()
                .replace(getId(), new TeamKeyManagementFragment()).addToBackStack(null).commit());
    }

    /**
     * Hides the purchase offer and then rebinds the default listeners. Any caller therefore also
     * resets the sync, reload and import rows to their logged-in behaviour.
     */
    private void hideBuySubscription() {
        buySubscriptionLayout.setVisibility(View.GONE);
        bindAllViews();
    }

    /**
     * Copies the persisted "sync_in_progress" flag into the shared LiveData so the sync state
     * survives fragment recreation. setValue must run on the main thread, which onCreate does.
     */
    private void restoreSyncState() {
        boolean isSyncing = preferences.getBoolean("sync_in_progress", false);
        TermiusStorage.getInstance().getSyncInProgressLiveData().setValue(isSyncing);
    }

    private void openChangePassword() {
        Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
        startActivity(intent);
    }

    /**
     * Starts the cloud import screen with action "action_aws". When that screen returns RESULT_OK,
     * onActivityResult shows its "message" extra in a snackbar.
     */
    private void openAwsImport() {
        AnalyticsTracker.getInstance().sendImportEvent(AvoEventTracker.ImportSource.AWS);
        Intent intent = new Intent(getContext(), CloudServersActivity.class);
        intent.setAction("action_aws");
        startActivityForResult(intent, REQUEST_CLOUD_SERVERS_LOAD);
    }

    /**
     * Same flow as openAwsImport, with action "action_do" and a different analytics source, and
     * the same result code.
     */
    private void openDigitalOceanImport() {
        AnalyticsTracker.getInstance().sendImportEvent(AvoEventTracker.ImportSource.DIGITAL_OCEAN);
        Intent intent = new Intent(getContext(), CloudServersActivity.class);
        intent.setAction("action_do");
        startActivityForResult(intent, REQUEST_CLOUD_SERVERS_LOAD);
    }

    /**
     * If there is unsynced data, this hands the decision to UnsyncedLogoutActivity and returns;
     * that screen's result can ask this fragment to scroll to the top. Otherwise a confirmation
     * dialog is shown.
     */
    private void startLogout() {
        //Check sync with servers
        if (TermiusStorage.getInstance().hasUnsyncedData()) {
            Intent intent = new Intent(getActivity(), UnsyncedLogoutActivity.class);
            intent.putExtra(UnsyncedLogoutActivity.EXTRA_TYPE, UnsyncedLogoutActivity.TYPE_LOGOUT);
            startActivityForResult(intent, REQUEST_CODE_UNSYNCED_LOGOUT);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        DialogBuilderHelper builderHelper = new DialogBuilderHelper(builder);
        // One listener serves both buttons. Only the positive button starts the logout, and both
        // buttons close the dialog. The progress dialog is stored so that onPause or hideProgress
        // can dismiss it before the logout callback restarts the app.
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                //Start logout process
                SAFactory.getInstance().getSyncManager().startExperimentalLogout();

                //Show progress dialog
                progressDialog = new ProgressDialogHelper(getResources().getString(R.string.progressdialog_logout));
                progressDialog.show(getActivity());
            }
            dialog.cancel();
            dialog.dismiss();
        };

        builderHelper.styled().setTitle(R.string.logout_confirmation_title).setMessage(R.string.logout_confirmation_message).setPositiveButton(R.string.ok, listener).
                setNegativeButton(R.string.cancel, listener).create().show();
    }

    /**
     * The buttons are disabled before the checks. A null or true in-progress value returns early
     * and leaves them disabled until the next LiveData change makes updateSyncStatus re-evaluate
     * them. A signed-out user is sent to onboarding instead of syncing.
     */
    private void startSync() {
        setSyncEnabled(false);
        setReloadEnabled(false);
        LiveData<Boolean> syncStatus = TermiusStorage.getInstance().getSyncInProgressLiveData();
        if (syncStatus.getValue() == null || syncStatus.getValue()) {
            return;
        }
        final boolean isSyncEnabled = TermiusStorage.getInstance().isLoggedIn();
        if (isSyncEnabled) {
            SAFactory.getInstance().getSyncManager().startFullSync();
        } else {
            OnboardingActivity.start(getActivity(), REQUEST_CODE_ONBOARDING);
        }
    }

    /**
     * A signed-out user goes to onboarding. A signed-in user whose identity is not yet synced
     * first sees a dialog with a checkbox. An already-synced identity reloads straight away
     * without syncing keys.
     */
    private void checkIdentityAndReload() {
        final boolean isSyncEnabled = TermiusStorage.getInstance().isLoggedIn();
        if (!isSyncEnabled) {
            OnboardingActivity.start(getActivity(), REQUEST_CODE_ONBOARDING);
        } else {
            boolean isIdentitySynced = SyncServiceHelper.isIdentitySynced();
            if (!isIdentitySynced) {
                View view = View.inflate(getContext(), R.layout.reload_dialog_layout, null);
                final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                DialogBuilderHelper builderHelper = new DialogBuilderHelper(builder);
                DialogInterface.OnClickListener listener = (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        //Start reload process
                        if (checkBox.isChecked()) {
                            preferences.edit().putBoolean("use_sync_keys_and_passwords", true).apply();

                            final SASettings settings = new SASettings(getContext());
                            SAFactory.getInstance().getSyncManager().putSettings(settings);
                        }

                        // The checkbox state becomes the reload's isUseSyncKeys argument, so an
                        // unchecked box reloads without syncing keys and passwords.
                        reloadAllData(checkBox.isChecked());
                    }
                    dialog.cancel();
                    dialog.dismiss();
                };

                builderHelper.styled().setView(view).setPositiveButton(R.string.ok, listener).
                        setNegativeButton(R.string.cancel, listener).create().show();

            } else {
                reloadAllData(false);
            }
        }
    }

    /**
     * The restore button is disabled first. With no presenter, nothing else happens and the button
     * stays disabled. An empty token or empty sku shows a "no subscription" snackbar and
     * re-enables the button.
     */
    private void restorePurchases() {
        setRestoreEnabled(false);
        SubscriptionPresenter subPresenter = subscriptionViewModel.getSubscriptionPresenter().getValue();
        if (subPresenter != null) {
            String purchaseToken = subPresenter.getToken();
            String sku = subPresenter.getSku();
            String period = getPlanPeriod(sku);

            if (TextUtils.isEmpty(purchaseToken) || TextUtils.isEmpty(sku) ||
                    period == null) {
                View rootView = getView();
                // If the view is already gone, the method returns before the button is re-enabled.
                if (rootView == null) {
                    return;
                }
                Snackbars
                        .make(getActivity(), rootView, R.string.no_subscription_found_snackbar, Snackbar.LENGTH_LONG).show();
                setRestoreEnabled(true);
            } else {
                // A known product is re-selected by its period. For example, "monthly_v5_9.99"
                // with a token calls onPlanSelected("monthly"). Any other id goes through the
                // presenter's restorePurchases.
                if (period.equals("old")) {
                    subPresenter.restorePurchases();
                } else {
                    subPresenter.onPlanSelected(period);
                }
            }
        }
    }

    /**
     * Needs an ApiKey, since the account URL is built from its username; without one the method
     * returns silently. If no installed app can handle the view intent, a dialog shows the URL
     * text instead.
     */
    private void openAccountPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        ApiKey apiKey = TermiusStorage.getInstance().getApiKey();
        if (apiKey == null) {
            return;
        }
        String billingUrl = getString(R.string.billing_address_with_email, "https://account.example/", apiKey.getUsername());
        intent.setData(Uri.parse(billingUrl));

        Activity activity = getActivity();
        if (activity != null && intent.resolveActivity(activity.getPackageManager()) != null) {
            startActivity(intent);
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.message_could_not_open_browser)
                    .setMessage(billingUrl)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * Prices and the savings label are filled in only when the yearly price text is non-empty. The
     * purchase layout is shown whenever a presenter exists, even without prices. Both click
     * listeners capture the presenter value as it was at bind time.
     */
    private void bindSubscriptionButtons() {
        SubscriptionPresenter subPresenter = subscriptionViewModel.getSubscriptionPresenter().getValue();
        if (subPresenter != null) {
            String titleYearly = YEARLY_PERIOD;
            if (!TextUtils.isEmpty(subPresenter.getPriceText(titleYearly))) {
                titleYearly = subPresenter.formatPrice(YEARLY_PERIOD);
                yearlyPriceView.setText(titleYearly);
                String titleMonthly = subPresenter.formatPrice(MONTHLY_PERIOD);
                monthlyPriceView.setText(titleMonthly);
                saveTitleView.setText(subPresenter.getSavingsPercent(titleMonthly, titleYearly));
            }
            buySubscriptionLayout.setVisibility(View.VISIBLE);
        } else {
            buySubscriptionLayout.setVisibility(View.GONE);
        }
        // Acts only while isSubscriptionActive is true. Without a token and with a monthly price,
        // it starts the monthly purchase. With a token, it shows an "already purchased" snackbar.
        // In any other case the tap does nothing.
        monthlyButton.setOnClickListener(view -> {
            if (subPresenter == null) {
                return;
            }
            if (subPresenter.isSubscriptionActive()) {
                if (TextUtils.isEmpty(subPresenter.getToken()) && !TextUtils.isEmpty(subPresenter.getPriceText(MONTHLY_PERIOD))) {
                    subPresenter.onPlanSelected(MONTHLY_PERIOD);
                } else if (!TextUtils.isEmpty(subPresenter.getToken())) {
                    Snackbars
                            .make(getActivity(), rootView, R.string.subscription_purchased_already, Snackbar.LENGTH_LONG).show();
                }
            }
        });
        // Uses the same purchase conditions as the monthly button, combined into one test. The
        // snackbar branch is reached whenever that test fails.
        yearlyButton.setOnClickListener(view -> {
            if (subPresenter != null && subPresenter.isSubscriptionActive()
                    && TextUtils.isEmpty(subPresenter.getToken())
                    && !TextUtils.isEmpty(subPresenter.getPriceText(YEARLY_PERIOD))) {
                subPresenter.onPlanSelected(YEARLY_PERIOD);
            } else if (!TextUtils.isEmpty(subPresenter.getToken())) {
                Snackbars
                        .make(getActivity(), rootView, R.string.subscription_purchased_already, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The button is visible only while signed in. refreshUserSections calls this on every resume,
     * so its visibility follows changes in login state.
     */
    private void bindChangePassword(View view) {
        TextView buttonChangePass = (TextView) view.findViewById(R.id.buttonChangePassword);
        boolean isAuthenticated = TermiusStorage.getInstance().isLoggedIn();
        if (isAuthenticated) {
            buttonChangePass.setVisibility(View.VISIBLE);
            buttonChangePass.setOnClickListener(v -> openChangePassword());
        } else {
            buttonChangePass.setVisibility(View.GONE);
        }
    }

    /**
     * A signed-in user opens the import screen. A signed-out user goes to onboarding with
     * REQUEST_CODE_CLOUD_SERVERS, and onActivityResult takes no action on that code.
     */
    private void bindAwsImport(View view) {
        TextView importAWSLinLay = (TextView) view.findViewById(R.id.importAWSLinLay);
        importAWSLinLay.setOnClickListener(v -> {
            final boolean isSyncEnabled = TermiusStorage.getInstance().isLoggedIn();
            if (isSyncEnabled) {
                openAwsImport();
            } else {
                OnboardingActivity.start(getActivity(), REQUEST_CODE_CLOUD_SERVERS);
            }
        });
    }

    /**
     * Same as bindAwsImport, except that a signed-out user goes to onboarding with
     * REQUEST_CODE_DIGITAL_OCEAN.
     */
    private void bindDigitalOceanImport(View view) {
        TextView importDigitalOceanLinLay = (TextView) view.findViewById(R.id.importDigitalOceanLinLay);
        importDigitalOceanLinLay.setOnClickListener(v -> {
            final boolean isSyncEnabled = TermiusStorage.getInstance().isLoggedIn();
            if (isSyncEnabled) {
                openDigitalOceanImport();
            } else {
                OnboardingActivity.start(getActivity(), REQUEST_CODE_DIGITAL_OCEAN);
            }
        });
    }

    /**
     * The two-factor callbacks forward to twoFactorPresenter, which onCreateView creates. They
     * rely on the view having been created first.
     */
    @Override
    public void showTwoFactorProgress() {
        twoFactorPresenter.setLoading(true);
    }

    @Override
    public void showTwoFactorError(String error) {
        twoFactorPresenter.showAuthyError(error);
    }

    /**
     * Renders the team owner's section. It hides the purchase offer, shows the manager layout and
     * progress bar, and hides the member-info row. When daysLeft is negative, it marks the team as
     * expired, re-shows purchase buttons and may open the trial-expired screen.
     */
    @Override
    public void showTeamSubscription(TeamOwnerAccount account) {
        hideBuySubscription();
        progressBar.setIndeterminate(true);
        todayView.setVisibility(View.GONE);
        restoreButton.setVisibility(View.GONE);
        accountLinkView.setVisibility(View.GONE);
        progressBar.setIndeterminate(false);
        String subFormat = getString(R.string.team_subscription_name_format);
        final String subscriptionTitle = String.format(subFormat, account.getTeamName());
        progressBar.setVisibility(View.VISIBLE);
        managerUserLayout.setVisibility(View.VISIBLE);
        teamManagerInfoView.setVisibility(View.GONE);
        premiumTitleView.setText(subscriptionTitle);

        if (account.getDaysLeft() >= 0) {
            // currentPastDate equals 1 only when getHoursLeft is 0, which selects the one-hour
            // text. For example, hoursLeft 20 keeps the hours text showing 20.
            long currentPastDate = account.getHoursLeft() + 1;

            String hourDateText = getString(R.string.hours_before_expiry, account.getHoursLeft());
            if (currentPastDate == 1) {
                hourDateText = getString(R.string.one_hour_before_expiry);
            }
            // More than one day left replaces the hour text with the day count; exactly one day or
            // zero days keeps the hour text. For example, daysLeft 5 shows the five-days text, and
            // daysLeft 1 with hoursLeft 0 shows the one-hour text.
            if (account.getDaysLeft() > 1) {
                hourDateText = String.format(getString(R.string.days_before_expiry), account.getDaysLeft());
            }
            progressBar.setMax(100);
            progressBar.setProgress(account.getProgress());
            // Colours the bar red when daysLeft is below 4; see updateTrialProgressColor.
            updateTrialProgressColor(account.getDaysLeft());
            todayView.setText(hourDateText);
            teamRenewalInfoView.setText(hourDateText);
        } else {
            todayView.setTextColor(Color.RED);
            todayView.setText(R.string.expired);
            teamRenewalInfoView.setText(R.string.expired);
            progressBar.setIndeterminate(false);
            bindSubscriptionButtons();
        }

        refreshUserSections();

        // When sync is not available for the account, the sync and reload rows open onboarding.
        // These listeners are set after refreshUserSections, so they are the ones that stay in
        // place.
        if (!account.isSyncAvailable()) {
            View.OnClickListener onClickListener = v -> OnboardingActivity.start(getActivity(), REQUEST_CODE_ONBOARDING);

            syncLayout.setEnabled(true);
            syncLayout.setOnClickListener(onClickListener);

            reloadButton.setEnabled(true);
            reloadButton.setOnClickListener(onClickListener);
        }

        // The trial-expired screen is shown at most once per instance, as long as showTrialExpired
        // reports that it was shown.
        if (account.getDaysLeft() < 0) {
            FragmentActivity activity = getActivity();
            if (activity != null && !trialExpiredShown) {
                trialExpiredShown = SubscriptionNavigator.showTrialExpired(activity, TermiusStorage.getInstance().getPreferences());
            }
        }
    }

    /**
     * Closes the two-factor dialog before showing the success toast.
     */
    @Override
    public void onUsernameChangeCompleted() {
        twoFactorPresenter.dismiss();
        showUsernameChangeResult(true);
    }

    @Override
    public void showTwoFactorQrCode(String qrCode) {
        twoFactorPresenter.showQrCode(qrCode);
    }

    /**
     * Routes the code the user enters in the two-factor UI back to the view model.
     */
    @Override
    public void onTwoFactorCodeRequested() {
        twoFactorPresenter.setAuthyTokenListener(new TwoFactorPresenter.AuthyTokenListener() {
            @Override
            public void onAuthyToken(String code) {
                viewModel.onTwoFactorCodeEntered(code);
            }
        });
    }

    /**
     * Unlike the expired paths in showTeamSubscription and showTeamManagerInfo, this does not
     * check or set trialExpiredShown.
     */
    @Override
    public void openTrialExpiredScreen() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Timber.d("TermiusTrialExpiredActivity from UserProfileFragment openTrialExpiredScreen from presenter");
            SubscriptionNavigator.showTrialExpired(activity, TermiusStorage.getInstance().getPreferences());
        }
    }

    public void showSubscriptionRestored() {
        Snackbars
                .make(getActivity(), rootView, getActivity().getString(R.string.subscription_restored_message), Snackbar.LENGTH_LONG).show();
    }

    /**
     * Refreshes the sections that depend on account state. The verify-email row is rebound only
     * while the fragment is visible, while the change-password button is rebound whenever a view
     * exists.
     */
    public void refreshUserSections() {
        if (twoFactorLayout != null) {
            twoFactorLayout.refresh();
        }

        if (getView() != null) {
            bindChangePassword(getView());

            if (isVisible()) {
                bindVerifyEmail(getView());
            }
        }
    }

    /**
     * Does nothing if the activity is missing, finishing or destroyed. Otherwise it runs the
     * logout-and-restart helper and then finishes the current activity.
     */
    @Override
    public void logout() {
        Activity activity = getActivity();
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            LogoutHelper.logoutAndRestart(activity);
            activity.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK import result shows its "message" extra. The snackbar is skipped when
        // the view no longer exists.
        if (requestCode == REQUEST_CLOUD_SERVERS_LOAD) {
            if (resultCode == Activity.RESULT_OK) {
                String message = data.getStringExtra("message");
                if (getView() != null) {
                    Snackbars.make(getActivity(), getView(), message, Snackbar.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == REQUEST_CODE_UNSYNCED_LOGOUT) {
            if (resultCode == Activity.RESULT_OK &&
                    data.getBooleanExtra("scrollToTop", false)) {
                // The unsynced-logout screen can ask for the profile to scroll back to the top by
                // returning "scrollToTop" as true.
                ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
                scrollView.scrollTo(0, 0);
            }
        }
    }

    /**
     * Both view models are scoped to the activity, so their state is shared with the activity and
     * survives recreation of this fragment. setCallbacks registers this fragment as the view, and
     * restoreSyncState seeds the sync LiveData before the view observers attach.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(getActivity()).get(UserProfileViewModelImpl.class);
        viewModel.setCallbacks(this);

        subscriptionViewModel = new ViewModelProvider(getActivity())
                .get(UserProfileActivity.SubscriptionViewModel.class);
        restoreSyncState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Every presenter change notifies the profile view model, which then chooses a section
        // again through the callbacks.
        subscriptionViewModel.getSubscriptionPresenter().observe(getViewLifecycleOwner(),
                subPresenter -> viewModel.onSubscriptionChanged());

        // This local variable shadows the viewModel field. It is the billing
        // SubscriptionViewModel, and a true pro state hides the purchase offer; null or false is
        // ignored.
        SubscriptionViewModel viewModel = new ViewModelProvider(getActivity())
                .get(SubscriptionViewModel.class);
        viewModel.getProState().observe(getViewLifecycleOwner(), isPro -> {
            if(isPro == null || !isPro){
                return;
            }
            hideBuySubscription();
        });

        //Set theme settings
        themeMode = AppPreferences.getInstance().getThemeId();
        // Theme 0 pairs the dark background colour with primary_light_b66, theme 1 pairs white
        // with primary_light_b66, and any other id pairs white with white_alpha_38.
        if (themeMode == 0) {
            backgroundColorRes = R.color.dark_promo_gradient_start;
            textColorRes = R.color.primary_light_b66;

        } else if (themeMode == 1){

            backgroundColorRes = R.color.white;
            textColorRes = R.color.primary_light_b66;
        } else {
            backgroundColorRes = R.color.white;
            textColorRes = R.color.white_alpha_38;
        }

        // The container is forced to match its parent in both dimensions before the content is
        // inflated into it.
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        container.setLayoutParams(layoutParams);

        // Inflated without attaching to the container. The wrapper returned at the end becomes the
        // fragment's view, and rootView stays the inner content that the binders and snackbars
        // use.
        rootView = inflater.inflate(R.layout.user_info_fragment, container, false);
        layoutInflater = inflater;

        bindVerifyEmail(rootView);
        bindPremiumViews(rootView);
        bindReloadButton(rootView);
        bindSyncTime(rootView);
        bindSyncNow(rootView);
        bindAwsImport(rootView);
        bindDigitalOceanImport(rootView);
        bindSubscriptionViews(rootView);
        bindChangePassword(rootView);
        bindLogoutButton(rootView);
        bindUser2faLayout(rootView);

        ViewStyler.apply(rootView);
        // Created after every binder, so any two-factor callback that arrives before this line
        // would find it null.
        twoFactorPresenter = new TwoFactorPresenter(getActivity());
        return wrapWithLayout(rootView, R.layout.base_scroll_fragment_with_bg,
                R.dimen.layout_util_no_top_margin);
    }

    /**
     * Undoes what onResume registers, so sync callbacks do not reach a paused fragment, and it
     * closes any open progress dialog.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        final SyncServiceHelper syncServiceHelper = SAFactory.getInstance().getSyncManager();
        syncServiceHelper.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view model is told first, then the sync listener is registered. A profile fetch runs
        // only when the device is online and the persisted sync flag is false.
        viewModel.onViewResumed();

        SyncServiceHelper syncServiceHelper = SAFactory.getInstance().getSyncManager();
        syncServiceHelper.addListener(this);

        ConnectionChecker.checkConnection(isConnected -> {
            if (isConnected && !preferences.getBoolean("sync_in_progress", false)) {
                SAFactory.getInstance().getSyncManager().getUserProfile();
            }
            // The callback's declared return type needs a value, so null is returned.
            return null;
        });

        refreshUserSections();
    }

    @Override
    public void onServiceCallback(int resultCode, Bundle resultData) {
        viewModel.onServiceCallback(resultCode, resultData);
    }

    /**
     * Returns the activity, so anything observed through this owner lives as long as the activity
     * rather than the fragment's view.
     */
    @Override
    public LifecycleOwner getOwner() {
        return getActivity();
    }

    /**
     * Stops the two-factor loading state and closes its dialog before dismissing any stored
     * progress dialog.
     */
    @Override
    public void hideProgress() {
        twoFactorPresenter.setLoading(false);
        twoFactorPresenter.dismiss();
        // progressDialog is only set by the logout flow or showProgressDialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void reloadAllData(boolean isUseSyncKeys) {
        SAFactory.getInstance().getSyncManager().reloadAllData(isUseSyncKeys);
    }

    /**
     * The enabled state uses backgroundColorRes and the disabled state uses textColorRes. For
     * example, under theme 1 an enabled button is white and a disabled one is primary_light_b66.
     */
    private void setReloadEnabled(boolean isEnabled) {
        reloadButton.setEnabled(isEnabled);
        if (isEnabled) {
            reloadButton.setTextColor(ContextCompat.getColor(getContext(), backgroundColorRes));
        } else {
            reloadButton.setTextColor(ContextCompat.getColor(getContext(), textColorRes));
        }
    }

    /**
     * Hides the purchase offer, which also rebinds the default listeners, and switches the bar to
     * indeterminate while loading.
     */
    @Override
    public void showSubscriptionLoading() {
        hideBuySubscription();
        progressBar.setIndeterminate(true);
    }

    @Override
    public void hideManagerUserLayout() {
        managerUserLayout.setVisibility(View.GONE);
    }

    private void setRestoreEnabled(boolean isEnabled) {
        restoreButton.setEnabled(isEnabled);
        if (isEnabled) {
            restoreButton.setTextColor(ContextCompat.getColor(getContext(), backgroundColorRes));
        } else {
            restoreButton.setTextColor(ContextCompat.getColor(getContext(), textColorRes));
        }
    }

    /**
     * syncNowView is null-checked because only bindSyncNow assigns it.
     */
    private void setSyncEnabled(boolean isEnabled) {
        syncLayout.setEnabled(isEnabled);
        if (syncNowView != null) {
            if (isEnabled) {
                syncNowView.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text));
            } else {
                syncNowView.setTextColor(ContextCompat.getColor(getContext(), R.color.flat_disabled_text));
            }
        }
    }

    @Override
    public void hideRestoreSubscription() {
        hideBuySubscription();
        restoreButton.setVisibility(View.GONE);
    }

    /**
     * Renders a teacher account. An active account shows a plain status text. An expired one shows
     * the expired message, re-shows the restore button and purchase buttons, and leaves the
     * restore button enabled.
     */
    @Override
    public void showTeacherSubscription(GitHubTeacherAccount teacherAccount) {
        progressBar.setVisibility(View.GONE);
        teamManagerInfoView.setVisibility(View.GONE);
        progressBar.setIndeterminate(false);
        todayView.setVisibility(View.VISIBLE);
        todayView.setTextColor(ThemeUtils.getColorFromAttr(getContext(), R.attr.clickableLayoutDescriptionColor));
        restoreButton.setVisibility(View.GONE);
        accountLinkView.setVisibility(View.GONE);
        premiumTitleView.setText(R.string.premium_teacher_section_title);
        hideBuySubscription();

        if (teacherAccount.getDaysLeft() >= 0) {
            todayView.setText(R.string.teacher_subscription_active);
        } else {
            // Only the "has expired" words after the separating space turn red; start marks where
            // they begin, so the first message keeps its normal colour.
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(getString(R.string.teacher_subscription_has_expired)).append(" ");
            int start = ssb.length();
            ssb.append(getString(R.string.has_expired));
            ssb.setSpan(new ForegroundColorSpan(Color.RED), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            todayView.setText(ssb);
            progressBar.setIndeterminate(false);
            restoreButton.setVisibility(View.VISIBLE);
            bindSubscriptionButtons();
        }
        setRestoreEnabled(true);
        refreshUserSections();

        if (!teacherAccount.isSyncAvailable()) {
            View.OnClickListener onClickListener = v -> OnboardingActivity.start(
                    getActivity(), REQUEST_CODE_ONBOARDING);

            syncLayout.setEnabled(true);
            syncLayout.setOnClickListener(onClickListener);

            reloadButton.setEnabled(true);
            reloadButton.setOnClickListener(onClickListener);
        }
    }

    /**
     * Follows the same steps as showTeacherSubscription, using the student strings.
     */
    @Override
    public void showStudentSubscription(GitHubStudentAccount studentAccount) {
        progressBar.setVisibility(View.GONE);
        teamManagerInfoView.setVisibility(View.GONE);
        progressBar.setIndeterminate(false);
        todayView.setVisibility(View.VISIBLE);
        todayView.setTextColor(ThemeUtils.getColorFromAttr(getContext(), R.attr.clickableLayoutDescriptionColor));
        restoreButton.setVisibility(View.GONE);
        accountLinkView.setVisibility(View.GONE);
        premiumTitleView.setText(R.string.premium_student_section_title);
        hideBuySubscription();

        if (studentAccount.getDaysLeft() >= 0) {
            todayView.setText(R.string.student_subscription_active);
        } else {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(getString(R.string.student_subscription_has_expired)).append(" ");
            int start = ssb.length();
            ssb.append(getString(R.string.has_expired));
            ssb.setSpan(new ForegroundColorSpan(Color.RED), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            todayView.setText(ssb);
            progressBar.setIndeterminate(false);
            restoreButton.setVisibility(View.VISIBLE);
            bindSubscriptionButtons();
        }
        setRestoreEnabled(true);
        refreshUserSections();

        if (!studentAccount.isSyncAvailable()) {
            View.OnClickListener onClickListener = v -> OnboardingActivity.start(
                    getActivity(), REQUEST_CODE_ONBOARDING);

            syncLayout.setEnabled(true);
            syncLayout.setOnClickListener(onClickListener);

            reloadButton.setEnabled(true);
            reloadButton.setOnClickListener(onClickListener);
        }
     }

    /**
     * Both buttons are disabled first and re-enabled only when no sync is running and a last-sync
     * time is stored. A user who has never synced therefore sees both disabled with the "no sync"
     * text.
     */
    private void updateSyncStatus(Boolean isSyncing) {
        String lastSync = preferences.getString("last_sync_datetime", "");
        setReloadEnabled(false);
        setSyncEnabled(false);
        if (isSyncing != null && isSyncing) {
            syncTimeView.setText(R.string.sync_in_prog);
        } else if (TextUtils.isEmpty(lastSync)) {
            syncTimeView.setText(R.string.no_sync);
        } else {
            syncTimeView.setText(String.format(getString(R.string.last_sync), DateFormatUtils.formatDateTime(lastSync)));
            setReloadEnabled(true);
            setSyncEnabled(true);
        }
    }

    /**
     * Fewer than 4 days gives red. For example, 3 days is red and 4 days uses the accent colour,
     * which is accent for theme 0 and alt_accent for any other theme.
     */
    private void updateTrialProgressColor(long period) {
        int redColor = ContextCompat.getColor(progressBar.getContext(), R.color.termius_red_accent);
        int color = ContextCompat.getColor(progressBar.getContext(), R.color.accent);
        if (AppPreferences.getInstance().getThemeId() != 0) {
            color = ContextCompat.getColor(progressBar.getContext(), R.color.alt_accent);
        }
        if (period < 4) {
            progressBar.setProgressTintList(ColorStateList.valueOf(redColor));
        } else {
            progressBar.setProgressTintList(ColorStateList.valueOf(color));
        }
    }

    /**
     * Accepts only a non-empty value that EmailValidator accepts; otherwise the field shows the
     * format error.
     */
    private boolean validateEmail(final FieldValidator v) {
        return v.validate(R.string.error_incorrect_format, value -> !TextUtils.isEmpty(value) && EmailValidator.isValid(value));
    }

    /**
     * The purchase buttons are bound first, then bindImportButtons redirects the import rows.
     * Finally, the sync and reload rows are sent to onboarding as well.
     */
    @Override
    public void showFreeAccount() {
        bindSubscriptionButtons();
        progressBar.setIndeterminate(false);
        premiumTitleView.setText("Free");
        progressBar.setVisibility(View.GONE);
        bindImportButtons();

        View.OnClickListener onClickListener = v -> OnboardingActivity.start(getActivity(), REQUEST_CODE_ONBOARDING);

        syncLayout.setEnabled(true);
        syncLayout.setOnClickListener(onClickListener);

        reloadButton.setEnabled(true);
        reloadButton.setOnClickListener(onClickListener);
    }

    /**
     * Replaces the stored reference, so later dismissal through onPause or hideProgress targets
     * this dialog.
     */
    @Override
    public void showProgressDialog(String message) {
        this.progressDialog = new ProgressDialogHelper(message);
        this.progressDialog.show(getContext());
    }

    private boolean validatePassword(final FieldValidator v) {
        return v.validate(R.string.error_empty_password, value -> !TextUtils.isEmpty(value));
    }

    /**
     * Unlike the premium path, this does not call hideBuySubscription, so the purchase offer stays
     * visible with prices. A non-team trial also sends sync and reload to onboarding.
     */
    @Override
    public void showTrialSubscription(boolean isTeam, long days, long hours, long minutes, int progress) {
        progressBar.setVisibility(View.VISIBLE);
        teamManagerInfoView.setVisibility(View.GONE);
        progressBar.setIndeterminate(false);
        todayView.setVisibility(View.VISIBLE);
        restoreButton.setVisibility(View.VISIBLE);
        accountLinkView.setVisibility(View.VISIBLE);
        premiumTitleView.setText(R.string.premium_trial_section_title);
        bindSubscriptionButtons();
        updateExpiryText(days, hours, minutes, progress);
        setRestoreEnabled(true);
        refreshUserSections();
        if (!isTeam) {
            View.OnClickListener onClickListener = v -> OnboardingActivity.start(getActivity(), REQUEST_CODE_ONBOARDING);

            syncLayout.setEnabled(true);
            syncLayout.setOnClickListener(onClickListener);

            reloadButton.setEnabled(true);
            reloadButton.setOnClickListener(onClickListener);
        }
    }

    /**
     * The view model reopens this dialog with the previous email and error messages after a failed
     * attempt. The positive button is created without a listener and is overridden after show(),
     * so a failed validation keeps the dialog open.
     */
    @Override
    public void showChangeUsernameDialog(String emailText, String mailBoxErrorMessage, String passwordErrorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LinearLayout dialogLayout = (LinearLayout) layoutInflater.inflate(R.layout.change_email_dialog, null);
        final MaterialEditText mailBox = (MaterialEditText) dialogLayout.findViewById(R.id.emailEditTextDialog);
        final MaterialEditText passwordBox = (MaterialEditText) dialogLayout.findViewById(R.id.passwordEditTextDialog);

        // When an error is shown, the old email is selected so that typing replaces it. Otherwise
        // the email is prefilled only when an ApiKey exists.
        if (!TextUtils.isEmpty(mailBoxErrorMessage)) {
            mailBox.setText(emailText);
            mailBox.selectAll();
            mailBox.setError(mailBoxErrorMessage);
        } else if (TermiusStorage.getInstance().getApiKey() != null) {
            mailBox.setText(emailText);
            mailBox.requestFocus();
            mailBox.selectAll();
        }

        if (!TextUtils.isEmpty(passwordErrorMessage)) {
            passwordBox.setError(passwordErrorMessage);
        }

        TextView description = (TextView) dialogLayout.findViewById(R.id.description);
        description.setText(R.string.change_username_messsage);
        description.setVisibility(View.VISIBLE);
        mailBox.setHint(R.string.change_user_dialog_text_hint);

        final FieldValidator emailValidator = new FieldValidator(mailBox);
        final FieldValidator passwordValidator = new FieldValidator(passwordBox);

        AlertDialog dialog = builder.setTitle(R.string.change_user_dialog_title).setView(dialogLayout)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null).create();

        if (dialog.getWindow() != null) {
            // Show the soft keyboard when the dialog opens
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        dialog.show();

        // getButton returns the button only after show(), which is why the listener is attached
        // here rather than on the builder.
        Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(v -> {
            // The && stops early, so the password is validated and shows its error only after the
            // email passes.
            if (validateEmail(emailValidator) && validatePassword(passwordValidator)) {
                CharSequence emailChar = mailBox.getText();
                CharSequence passwordChar = passwordBox.getText();
                if ((emailChar != null) && (passwordChar != null)) {
                    viewModel.changeUsername(emailChar.toString(), passwordChar.toString());
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void showTeamTrialTitle(String teamName) {
        String premiumTitle = String.format(getString(R.string.team_trial_subscription_name_format), teamName);
        premiumTitleView.setText(premiumTitle);
    }

    @Override
    public void showPremiumSubscription(boolean isTeam, long days, long hours, long minutes, int progress) {
        // hideBuySubscription runs here even for non-team accounts. The non-team branch then
        // re-binds the purchase buttons, which makes the offer visible again when a presenter
        // exists, and redirects imports, sync and reload to onboarding.
        hideBuySubscription();
        progressBar.setVisibility(View.VISIBLE);
        teamManagerInfoView.setVisibility(View.GONE);
        progressBar.setIndeterminate(false);
        todayView.setVisibility(View.VISIBLE);
        restoreButton.setVisibility(View.VISIBLE);
        accountLinkView.setVisibility(View.VISIBLE);
        premiumTitleView.setText(R.string.premium_subscription_section_title);
        if (isTeam) {
            hideBuySubscription();
        } else {
            bindSubscriptionButtons();
            bindImportButtons();

            View.OnClickListener onClickListener = v -> OnboardingActivity.start(getActivity(), REQUEST_CODE_ONBOARDING);

            syncLayout.setEnabled(true);
            syncLayout.setOnClickListener(onClickListener);

            reloadButton.setEnabled(true);
            reloadButton.setOnClickListener(onClickListener);
        }

        updateExpiryText(days, hours, minutes, progress);
        setRestoreEnabled(true);
        refreshUserSections();
    }

    /**
     * Picks the largest non-zero unit. For example, days 0 and hours 5 gives the five-hours text,
     * and days 0, hours 0 and minutes 0 or 1 gives the one-minute text. Negative days shows
     * "expired" in red and re-shows the purchase buttons.
     */
    private void updateExpiryText(long days, long hours, long minutes, int progress) {
        if (days >= 0) {
            String daysInHours;
            if (days > 1) {
                daysInHours = String.format(getString(R.string.days_before_expiry), days);
            } else if (days == 1){
                daysInHours = getString(R.string.one_day_before_expiry);
            } else if (hours > 1){
                daysInHours = getString(R.string.hours_before_expiry, hours);
            } else if (hours == 1){
                daysInHours = getString(R.string.one_hour_before_expiry);
            } else if (minutes > 1){
                daysInHours = getString(R.string.minutes_before_expiry, minutes);
            } else {
                daysInHours = getString(R.string.one_minute_before_expiry);
            }

            progressBar.setMax(100);
            progressBar.setProgress(progress);
            updateTrialProgressColor(days);
            todayView.setTextColor(ThemeUtils.getColorFromAttr(getContext(), R.attr.clickableLayoutDescriptionColor));
            todayView.setText(daysInHours);
            teamRenewalInfoView.setText(daysInHours);
        } else {
            todayView.setTextColor(Color.RED);
            todayView.setText(R.string.expired);
            teamRenewalInfoView.setText(R.string.expired);
            progressBar.setIndeterminate(false);

            bindSubscriptionButtons();
        }
    }

    /**
     * Renders a team member's view. The manager layout and progress bar are hidden and the
     * manager-info row is shown, and tapping that row opens the team keys screen. An expired team
     * opens the trial-expired screen once per instance.
     */
    @Override
    public void showTeamManagerInfo(TeamManagerInfo info) {
        hideBuySubscription();
        progressBar.setIndeterminate(true);
        todayView.setVisibility(View.GONE);
        restoreButton.setVisibility(View.GONE);
        progressBar.setIndeterminate(false);
        final String subscriptionTitle = String.format(getString(R.string.team_subscription_name_format), info.getTeamName());
        final String managerInfo = String.format(getString(R.string.team_manager_info_format), info.getManagerName());
        progressBar.setVisibility(View.GONE);
        managerUserLayout.setVisibility(View.GONE);
        teamManagerInfoView.setVisibility(View.VISIBLE);
        if(info.getDaysLeft() < 0) {
            FragmentActivity activity = getActivity();
            if (activity != null && !trialExpiredShown) {
                trialExpiredShown = SubscriptionNavigator
                        .showTrialExpired(activity, TermiusStorage.getInstance().getPreferences());

            }
        }
        premiumTitleView.setText(subscriptionTitle);
        teamManagerInfoView.setText(managerInfo);
        refreshUserSections();
    }

    /**
     * Shows a long toast reporting success or failure; onUsernameChangeCompleted calls it with
     * true.
     */
    public void showUsernameChangeResult(boolean isSuccessful) {
        if (isSuccessful) {
            Toast.makeText(getActivity(), getString(R.string.username_change_succes),
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.username_change_fail),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.user_info_title;
    }
}
