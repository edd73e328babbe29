/*
 * Runs the subscription screen. It checks connectivity before buying, and chooses between buying a
 * plan, reusing an owned purchase, or opening the web subscription page when in-app billing is
 * unavailable. An owned token is sent to the server for a logged-in user, or saved while the
 * registration screen opens. It also formats prices and savings for display and relays events.
 * addListener registers both the listener and this presenter on the event bus, so it must be
 * paired with removeListener.
 */
package com.server.auditor.ssh.client.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.AppStorage;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.synchronization.SubscriptionNotRestoredEvent;
import com.server.auditor.ssh.client.utils.ConnectionChecker;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.analytics.AvoEventTracker;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

public class SubscriptionPresenter {

    private SubscriptionService service;
    private Activity activity;

    public SubscriptionPresenter(Activity activity) {
        service = SubscriptionServiceFactory.create(activity);
        this.activity = activity;
    }

    private void buyMonthly() {
        // The purchase starts only when the connectivity check reports true. Otherwise a toast is
        // shown and no billing flow opens.
        ConnectionChecker.checkConnection(isInternetAvalaible -> {
            if (isInternetAvalaible) {
                service.purchase("monthly");
            } else {
                showToast(activity.getString(R.string.toast_internet_available));
            }
            return null;
        });
    }

    private void buyYearly() {
        ConnectionChecker.checkConnection(isInternetAvalaible -> {
            if (isInternetAvalaible) {
                service.purchase("yearly");
            } else {
                showToast(activity.getString(R.string.toast_internet_available));
            }
            return null;
        });
    }

    public String getSku() {
        return service.getSku();
    }

    public String getToken() {
        return service.getToken();
    }

    /**
     * For a USD price of 1234.5 the symbol is "$" and the number part is "1,234.50", giving
     * "$1,234.50".
     */
    public String formatPrice(String plan) {
        BillingPrice billingPrice = getBillingPrice(plan);
        // Currency.getInstance throws IllegalArgumentException for a code that is not a known ISO
        // 4217 currency.
        Currency currency = Currency.getInstance(billingPrice.getCurrencyCode());
        final String currencySymbol;
        // Locale.Category needs API 24 (N). Older devices take the English symbol instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currencySymbol = currency.getSymbol(Locale.getDefault(Locale.Category.FORMAT));
        } else {
            currencySymbol = currency.getSymbol(Locale.ENGLISH);
        }

        // An English currency format with a blank symbol keeps grouping and decimals in one fixed
        // style. setCurrency sets the fraction digits to the currency's default, for example 0 for
        // JPY.
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.ENGLISH);
        numberFormat.setCurrency(currency);
        DecimalFormat decimalFormat = (DecimalFormat) numberFormat;
        DecimalFormatSymbols symbols = decimalFormat.getDecimalFormatSymbols();
        symbols.setCurrencySymbol("");
        decimalFormat.setDecimalFormatSymbols(symbols);
        String price = decimalFormat.format(billingPrice.getPrice()).trim();
        return currencySymbol + price;
    }

    public void onPlanSelected(String plan) {
        switch (plan) {
            case "monthly":
                AnalyticsTracker.getInstance().trackPeriodSelected(AvoEventTracker.Period.MONTHLY);
                break;
            case "yearly":
                AnalyticsTracker.getInstance().trackPeriodSelected(AvoEventTracker.Period.YEARLY);
                break;
        }

        if (isBillingAvailable()) {
            // An already-owned subscription is reused through proceedWithSubscription instead of
            // being charged again.
            if (!TextUtils.isEmpty(service.getToken()) && !TextUtils.isEmpty(service.getSku())) {
                proceedWithSubscription();
            } else {
                buyPlan(plan);
            }
        } else {
            // When billing is unavailable, the web page opens. If no app can handle it, the
            // address is shown in a dialog.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.app-vendor.example/subscription"));
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            } else {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.message_could_not_open_browser)
                        .setMessage("https://www.app-vendor.example/subscription")
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        }
    }

    /**
     * Unlike onPlanSelected, this never starts a purchase. When nothing is owned it silently does
     * nothing.
     */
    public void restorePurchases() {
        if (isBillingAvailable()) {
            if (!TextUtils.isEmpty(service.getToken()) && !TextUtils.isEmpty(service.getSku())) {
                proceedWithSubscription();
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.app-vendor.example/subscription"));
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            } else {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.message_could_not_open_browser)
                        .setMessage("https://www.app-vendor.example/subscription")
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        }
    }

    public boolean isSubscriptionActive() {
        // Reports whether the billing client is ready, not whether a subscription is owned.
        return service != null ? service.isBillingReady() : false;
    }

    public BillingPrice getBillingPrice(String sku) {
        return service.getBillingPrice(sku);
    }

    public String getPriceText(String sku) {
        return service.getPriceText(sku);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        service.onActivityResult(requestCode, resultCode, data);
    }

    public void addListener(SubscriptionListener activity) {
        EventBus.getInstance().register(activity);
        EventBus.getInstance().register(this);
    }

    public void removeListener(SubscriptionListener activity) {
        EventBus.getInstance().unregister(activity);
        EventBus.getInstance().unregister(this);
    }

    public void setCallback(SubscriptionCallback callback) {
        service.setCallback(callback);
    }

    /**
     * Non-digits, including decimal points, are stripped before dividing. For example, "$9.99" and
     * "$99.00" become 999 and 9900. Then 9900 / (999 * 12) is about 0.8258, and 100 - 82.58
     * truncates to "SAVE 17%". If either string has no digits, the result is "SAVE %".
     */
    public String getSavingsPercent(String monthlyPrice, String yearlyPrice) {
        String monthly = monthlyPrice.replaceAll("\\D+", "");
        String yearly = yearlyPrice.replaceAll("\\D+", "");
        if (!TextUtils.isEmpty(monthly) && !TextUtils.isEmpty(yearly)) {
            Double monthlyPriceDouble = new Double(monthly);
            Double yearlyPriceDouble = new Double(yearly);
            return "SAVE " + Double.valueOf(100 - ((yearlyPriceDouble / (monthlyPriceDouble * 12)) * 100)).intValue() + "%";
        } else {
            return "SAVE %";
        }
    }

    private boolean isBillingAvailable() {
        // Both must hold: the service's isSubscriptionActive, and the client being ready with
        // subscriptions supported.
        return service.isSubscriptionActive() && service.isSubscribed();
    }

    private void buyPlan(String plan) {
        switch (plan) {
            case "monthly":
                buyMonthly();
                break;
            case "yearly":
                buyYearly();
                break;
        }
    }

    private void proceedWithSubscription() {
        // Each getToken or getSku call re-queries purchases. If the client is ready but no token
        // exists, a yearly purchase starts instead.
        if (service.isBillingReady() &&
                !TextUtils.isEmpty(service.getToken()) &&
                !TextUtils.isEmpty(service.getSku())) {
            saveTokenAndLogin(service.getToken(), service.getSku());
        } else if (service.isBillingReady() && TextUtils.isEmpty(service.getToken())) {
            buyPlan("yearly");
        }
    }

    private void saveTokenAndLogin(String token, String billingPlanId) {
        // A logged-in user's server subscription is updated directly. Otherwise the pro flag is
        // set, the token and plan are saved for later, and registration opens.
        if (AppStorage.getInstance().isLoggedIn()) {
            SAFactory.getInstance().getSyncManager().updateSubscription(activity, token, billingPlanId);
        } else {

            if (activity instanceof FragmentActivity) {
                ViewModelProvider viewModelProvider =
                        new ViewModelProvider((FragmentActivity) activity);
                SubscriptionViewModel subscriptionViewModel = viewModelProvider.get(SubscriptionViewModel.class);
                subscriptionViewModel
                        .getProState()
                        .setValue(true);
            }

            TermiusStorage.getInstance().getPreferences().edit().putString("sa_pro_purchase_tooken", token).putString("sa_pro_subscription_sku", billingPlanId).apply();
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.setAction("sa_action_registration");
            activity.startActivity(intent);
        }
    }

    @Subscribe
    public void onSubscriptionNotUpdated(SubscriptionNotRestoredEvent event) {
        Toast.makeText(activity, R.string.error_restore_subscription, Toast.LENGTH_LONG).show();
    }

    private void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    public void release() {
        service.onDestroy();
    }

    public interface SubscriptionListener {
    }
}
