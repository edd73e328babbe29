/*
 * Connects to Google Play Billing, loads the details of two subscription SKUs and the user's
 * subscription purchases, and turns purchase results into stored tokens, server updates, analytics
 * and UI state. The constructor starts the connection. SKU details and purchases are queried only
 * when setup succeeds and subscriptions are supported, so the price methods see an empty map until
 * then. skuDetailsMap, purchases and selectedSku are shared state: purchase() records the chosen
 * SKU before launching the flow, and onPurchasesUpdated later stores that SKU beside the token.
 * getToken and getSku re-query purchases synchronously on every call.
 */
package com.server.auditor.ssh.client.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.AppStorage;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.navigation.updater.ThanksForSubscribing;
import com.server.auditor.ssh.client.synchronization.SubscriptionNotRestoredEvent;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.analytics.AvoEventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayBillingSubscriptionService implements PurchasesUpdatedListener, SubscriptionService {

    private BillingClient billingClient;
    private List<Purchase> purchases;
    private Activity activity;
    private SubscriptionCallback callback;
    /**
     * Keyed by SKU string. It is filled only by a successful querySkuDetails and is cleared before
     * each refill.
     */
    private Map<String, SkuDetails> skuDetailsMap;
    /**
     * This is the SKU saved next to the token after a purchase. It starts as the annual SKU and is
     * overwritten by purchase().
     */
    private String selectedSku;

    PlayBillingSubscriptionService(Activity activity) {
        System.currentTimeMillis();
        skuDetailsMap = new HashMap<>();
        purchases = new ArrayList<>();
        selectedSku = "annual_v5_99.00";
        this.activity = activity;
        BillingClient.Builder builder = BillingClient.newBuilder(activity);
        // setListener(this) routes every purchase-flow result to onPurchasesUpdated. The billing
        // library refuses to build a client unless enablePendingPurchases is called first.
        builder.setListener(this);
        builder.enablePendingPurchases();
        billingClient = builder.build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Code 0 means OK. On any other setup result nothing is loaded, so prices fall
                // back and the cached purchase list stays empty.
                if (billingResult.getResponseCode() == 0) {
                    BillingResult billingResult_v2 = billingClient.isFeatureSupported("subscriptions");

                    if (billingResult_v2.getResponseCode() == 0) {
                        querySkuDetails();
                        queryPurchases();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged.
                timber.log.Timber.d("Billing service disconnected");
            }
        });
    }

    /**
     * Asks asynchronously for both SKUs as type "subs". On success the map is rebuilt from
     * scratch, so a SKU the store no longer returns disappears, and then the callback, if one is
     * set, learns that prices can be read. A failed query keeps the old map and fires no callback.
     */
    private void querySkuDetails() {
        List<String> skuList = new ArrayList();
        skuList.add("monthly_v5_9.99");
        skuList.add("annual_v5_99.00");
        SkuDetailsParams.Builder parmsBuilder = SkuDetailsParams.newBuilder();
        parmsBuilder.setSkusList(skuList);
        parmsBuilder.setType("subs");
        SkuDetailsParams params = parmsBuilder.build();
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailListResponse) -> {
            int responseCode = billingResult.getResponseCode();
            if (responseCode == 0) {
                skuDetailsMap.clear();
                for (SkuDetails skuDetails : skuDetailListResponse) {
                    skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                }
                if (callback != null) {
                    callback.onSkusLoaded();
                }
            }
        });
    }

    private void queryPurchases() {
        final Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("subs");
        // The list is cleared before it is refilled, so a null purchase list leaves it empty
        // rather than stale.
        purchases.clear();
        if (purchasesResult.getPurchasesList() != null) {
            purchases = new ArrayList<>(purchasesResult.getPurchasesList());
        }
    }

    @Override
    public boolean isSubscriptionActive() {
        // Always true, so SubscriptionPresenter.isBillingAvailable depends only on isSubscribed
        // for this service.
        return true;
    }

    @Override
    public boolean isBillingReady() {
        return billingClient.isReady();
    }

    /**
     * Re-reads the owned subscriptions on each call and returns the token of the first one. It
     * returns an empty string when none are owned, and callers treat that as nothing owned.
     */
    @Override
    public String getToken() {
        final Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("subs");
        purchases.clear();
        if (purchasesResult.getPurchasesList() != null) {
            purchases = new ArrayList<>(purchasesResult.getPurchasesList());
        }
        for (Purchase purchase : purchases) {
            return purchase.getPurchaseToken();
        }
        return "";
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        switch (responseCode) {
            case 0: // ok
                if (purchases == null) {
                    return;
                }

                for (Purchase purchase : purchases) {
                    // Pending purchases, which can arrive because pending purchases were enabled,
                    // are skipped and get no token stored.
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }
                    Gson gson = new Gson();
                    // The token is read by parsing the purchase's raw JSON into PurchaseInfo.
                    PurchaseInfo purchaseInfo = gson.fromJson(purchase.getOriginalJson(), PurchaseInfo.class);
                    // This stores the SKU chosen in purchase(), not the SKU carried by the
                    // purchase. When several purchased items arrive, each one overwrites the
                    // previous stored pair.
                    TermiusStorage.getInstance().getPreferences().edit().putString("sa_pro_purchase_tooken", purchaseInfo.getPurchaseToken()).putString("sa_pro_subscription_sku", selectedSku).apply();

                    // A logged-in user's subscription is sent to the server at once. Otherwise
                    // only the stored preferences keep the token.
                    if (AppStorage.getInstance().isLoggedIn()) {
                        SAFactory.getInstance().getSyncManager().updateSubscription(activity, purchaseInfo.getPurchaseToken(), selectedSku);
                    }

                    if (activity instanceof FragmentActivity) {
                        ViewModelProvider viewModelProvider =
                                new ViewModelProvider((FragmentActivity) activity);
                        SubscriptionViewModel subscriptionViewModel = viewModelProvider.get(SubscriptionViewModel.class);
                        subscriptionViewModel
                                .getProState()
                                .setValue(true);
                    }
                    // The thanks screen and onPurchased run once for each purchased item in the
                    // list.
                    ThanksForSubscribing.start(activity);

                    if (callback != null) {
                        callback.onPurchased();
                    }
                }
                break;
            case 1: // user canceled
                AnalyticsTracker.getInstance().trackPurchaseDismissed(AvoEventTracker.PurchaseDismissReason.USER_CANCELED);
                break;
            case 3: // billing unavailable
                AnalyticsTracker.getInstance().trackPurchaseDismissed(AvoEventTracker.PurchaseDismissReason.BILLING_ISSUE);
                break;
            case 5: // developer error
                AnalyticsTracker.getInstance().trackPurchaseDismissed(AvoEventTracker.PurchaseDismissReason.ERROR);
                break;
            case 6: // error
                AnalyticsTracker.getInstance().trackPurchaseDismissed(AvoEventTracker.PurchaseDismissReason.ERROR);
                break;
            case -2: // feature not supported
                AnalyticsTracker.getInstance().trackPurchaseDismissed(AvoEventTracker.PurchaseDismissReason.ITEM_ISSUE);
                break;
            case 7: // item already owned
                AnalyticsTracker.getInstance().trackPurchaseDismissed(AvoEventTracker.PurchaseDismissReason.ITEM_ISSUE);
                // For an already-owned item, the owned token is fetched again. If there is none,
                // only the analytics event above is recorded. Otherwise the token and selectedSku
                // are saved, an event is posted that SubscriptionPresenter shows as a toast, and
                // the registration screen opens whether or not the user is logged in.
                String token = getToken();
                if (TextUtils.isEmpty(token)) {
                    return;
                }
                if (callback != null) {
                    callback.onPurchased();
                }
                SharedPreferences sp = TermiusStorage.getInstance().getPreferences();
                sp.edit().putString("sa_pro_purchase_tooken", token).apply();
                sp.edit().putString("sa_pro_subscription_sku", selectedSku).apply();
                final Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
                intent.setAction("sa_action_registration");
                EventBus.getInstance().post(new SubscriptionNotRestoredEvent("Error code 7"));
                activity.startActivity(intent);
                break;
            case 8: // item not owned
                AnalyticsTracker.getInstance().trackPurchaseDismissed(AvoEventTracker.PurchaseDismissReason.ITEM_ISSUE);
                break;
            case 4: // item unavailable
                AnalyticsTracker.getInstance().trackPurchaseDismissed(AvoEventTracker.PurchaseDismissReason.ITEM_ISSUE);
                break;
            case -1: // service disconnected
                AnalyticsTracker.getInstance().trackPurchaseDismissed(AvoEventTracker.PurchaseDismissReason.CONNECTION_ISSUE);
                break;
            case -3: // service timeout
                AnalyticsTracker.getInstance().trackPurchaseDismissed(AvoEventTracker.PurchaseDismissReason.CONNECTION_ISSUE);
                break;
            case 2: // service unavailable
                AnalyticsTracker.getInstance().trackPurchaseDismissed(AvoEventTracker.PurchaseDismissReason.CONNECTION_ISSUE);
                break;
            default:
                break;
        }
    }

    @Override
    public BillingPrice getBillingPrice(String sku) {
        SkuDetails details = null;
        switch (sku) {
            case "monthly":
                details = skuDetailsMap.get("monthly_v5_9.99");
                break;
            case "yearly":
                details = skuDetailsMap.get("annual_v5_99.00");
                break;
        }
        if (details != null) {
            // Micros are divided in float and then widened to double. For example, 9990000 micros
            // gives 9.99f, which becomes about 9.989999771 as a double.
            return new BillingPrice(details.getPriceCurrencyCode(), ((float) details.getPriceAmountMicros()) / (1000f * 1000f), details.getPrice());
        } else {
            return new BillingPrice("USD", 59.880001068115234, "");
        }
    }

    @Override
    public void purchase(String sku) {
        if (billingClient.isReady()) {
            switch (sku) {
                case "yearly":
                    selectedSku = "annual_v5_99.00";
                    BillingFlowParams.Builder purchaseParamsBuilder = BillingFlowParams.newBuilder();
                    purchaseParamsBuilder.setSkuDetails(skuDetailsMap.get("annual_v5_99.00"));
                    BillingFlowParams purchaseParams = purchaseParamsBuilder.build();
                    billingClient.launchBillingFlow(activity, purchaseParams);
                    break;
                case "monthly":
                    selectedSku = "monthly_v5_9.99";
                    BillingFlowParams.Builder purchaseParamsBuilder1 = BillingFlowParams.newBuilder();
                    purchaseParamsBuilder1.setSkuDetails(skuDetailsMap.get("monthly_v5_9.99"));
                    BillingFlowParams purchaseParams1 = purchaseParamsBuilder1.build();
                    billingClient.launchBillingFlow(activity, purchaseParams1);
                    break;
            }
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Play Billing reports results through onPurchasesUpdated, so activity results are never
        // consumed here.
        return false;
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Reports only that the client is ready and the device supports subscriptions. It says nothing
     * about whether the user owns one.
     */
    @Override
    public boolean isSubscribed() {
        if (billingClient.isReady()) {
            BillingResult billingResult = billingClient.isFeatureSupported("subscriptions");
            return billingResult.getResponseCode() == 0;
        }
        return false;
    }

    @Override
    public String getSku() {
        final Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("subs");
        purchases.clear();
        if (purchasesResult.getPurchasesList() != null) {
            purchases = new ArrayList<>(purchasesResult.getPurchasesList());
        }

        // With more than one purchase, the first whose first SKU is the annual one wins, and if
        // none is annual, selectedSku is returned. With exactly one purchase, its first SKU is
        // returned. With none, selectedSku is returned. For example, monthly plus annual gives
        // annual. Only the first SKU of each purchase is examined.
        if (purchases.size() > 1) {
            for (Purchase purchase : purchases) {
                if (purchase.getSkus().get(0).equals("annual_v5_99.00")) {
                    return purchase.getSkus().get(0);
                }
            }
        } else {
            for (Purchase purchase : purchases) {
                return purchase.getSkus().get(0);
            }
        }

        return selectedSku;
    }

    @Override
    public String getPriceText(String sku) {
        Gson gson = new Gson();
        SkuInfo skuInfo = null;
        switch (sku) {
            case "monthly":
                SkuDetails details = skuDetailsMap.get("monthly_v5_9.99");
                if (details != null) {
                    skuInfo = gson.fromJson(details.getOriginalJson(), SkuInfo.class);
                }
                break;
            case "yearly":
                details = skuDetailsMap.get("annual_v5_99.00");
                if (details != null) {
                    skuInfo = gson.fromJson(details.getOriginalJson(), SkuInfo.class);
                }
                break;
        }
        return skuInfo != null ? skuInfo.getPrice() : "";
    }

    @Override
    public void setCallback(SubscriptionCallback callback) {
        this.callback = callback;
    }

    /**
     * Gson target for a SKU's raw JSON. Fields bind by their SerializedName keys, and only price
     * is read.
     */
    private class SkuInfo {
        @SerializedName("productId")
        private String productId;
        @SerializedName("type")
        private String type;
        @SerializedName("price")
        private String price;
        @SerializedName("price_amount_micros")
        private String priceAmountMicros;
        @SerializedName("price_currency_code")
        private String priceCurrencyCode;
        @SerializedName("skuDetailsToken")
        private String skuDetailsToken;
        @SerializedName("subscriptionPeriod")
        private String subscriptionPeriod;
        @SerializedName("title")
        private String title;
        @SerializedName("description")
        private String description;

        public String getPrice() {
            return price;
        }
    }

    /**
     * Gson target for a purchase's raw JSON. Only purchaseToken is read.
     */
    private class PurchaseInfo {
        @SerializedName("orderId")
        private String orderId;
        @SerializedName("packageName")
        private String packageName;
        @SerializedName("productId")
        private String productId;
        @SerializedName("autoRenewing")
        private boolean autoRenewing;
        @SerializedName("purchaseTime")
        private long purchaseTime;
        @SerializedName("purchaseToken")
        private String purchaseToken;
        @SerializedName("purchaseState")
        private long purchaseState;
        @SerializedName("acknowledged")
        private boolean acknowledged;

        public String getPurchaseToken() {
            return purchaseToken;
        }
    }
}
