/*
 * Runs account, login, device, history and bulk-sync requests against the sync REST API, one
 * intent at a time, on the IntentService worker thread. onHandleIntent reads the action and extras
 * and stores the receiver, api key and action in fields that the helper methods share. It sends -1
 * at once when the device is offline or when the stored unauthorized flag blocks the action, and
 * otherwise dispatches to one rest* helper. Most helpers run a Retrofit call synchronously and
 * report the HTTP code and action through the ResultReceiver. Sync paths set the sync_in_progress
 * preference and the storage singleton's sync state before their requests and clear both
 * afterwards. Loading the profile can start a first sync, and a successful first sync goes on into
 * a full bulk put.
 */
package com.server.auditor.ssh.client.synchronization;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.valmenex.terminal.utils.logging.CrashReporter;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.encryption.EncryptionHelper;
import com.server.auditor.ssh.client.encryption.HistoryCommandDecryptor;
import com.server.auditor.ssh.client.crypto.keys.KeyHelper.ApiKeyCrypto;
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsFragmentHelper;
import com.server.auditor.ssh.client.notifications.MessagingServicesFactory;
import com.server.auditor.ssh.client.notifications.MessagingWrapper;
import com.server.auditor.ssh.client.synchronization.api.adapters.UnauthorizedApiResponseEvent;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.CheckUsernameModel;
import com.server.auditor.ssh.client.synchronization.api.models.CheckUsernameResponse;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoSpec;
import com.server.auditor.ssh.client.synchronization.api.models.MobileDevice;
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModel;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryApiModel;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryPageResponse;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryRemote;
import com.server.auditor.ssh.client.synchronization.api.models.user.AccountResponse;
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthorizedFeaturesResponse;
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse;
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangeEmailModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.IsTeamMemberResponse;
import com.server.auditor.ssh.client.synchronization.api.models.user.MigrationDeviceModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.User;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserPlanModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserTrial;
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.CheckUsernameBadRequest;
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.RegistrationBadRequest;
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.TrialRegistrationBadRequest;
import com.server.auditor.ssh.client.synchronization.api.request.DeviceChangeStatus;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.IconUtils;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import timber.log.Timber;

public class SyncIntentService extends IntentService {

    /**
     * Worker thread name that the no-argument constructor passes to IntentService.
     */
    private static final String sNameSyncIntentService = "SyncIntentService";

    /**
     * Assigned only when an intent carries the "bundle_api_key" extra. An intent without that
     * extra therefore reuses the key left by an earlier intent handled by the same service
     * instance. The field is null when no intent has supplied one yet.
     */
    private ApiKey mApiKey;
    /**
     * Action of the intent being handled. Every report puts it under "bundle_action". sendBulkGet
     * overwrites it with "action_full_sync" before chaining into the bulk put, so that put reports
     * under the new action.
     */
    private String mAction;

    /**
     * Taken from the intent on each call and may be null. Every send in this class is guarded by a
     * null check, so an intent without a receiver still runs its request but nobody gets the
     * result code.
     */
    private ResultReceiver mResultReceiver;
    /**
     * Assigned in onCreate before any intent is handled. Every helper reads and writes the shared
     * flags such as sync_in_progress and unauthorized_request through it.
     */
    private AppPreferences mSharedPreferences;

    public enum MergeType {
        FirstMerge, DefaultMerge
    }

    /**
     * Fallback text that restCheckUsername reports when a failed response has no usable error body
     * or the converter returns null.
     */
    private static final String DEFAULT_BAD_REQUEST_MESSAGE = "Enter a valid email address.";

    /**
     * Android creates services through a public no-argument constructor, so this one supplies the
     * fixed worker name.
     */
    public SyncIntentService() {
        super(sNameSyncIntentService);
    }

    public SyncIntentService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Cached once here. Later reads and writes through this field and through the singleton's
        // getAppPreferences() reach the same preferences object.
        mSharedPreferences = TermiusStorage.getInstance().getAppPreferences();
        // A new instance has handled no intent yet, so a set sync_in_progress flag can only be
        // left over from earlier work. It is cleared together with the in-memory sync state so no
        // screen waits on a sync that is not running.
        if (TermiusStorage.getInstance().getAppPreferences().getBoolean("sync_in_progress", false)) {
            TermiusStorage.getInstance().getAppPreferences()
                    .edit()
                    .putBoolean("sync_in_progress", false)
                    .apply();
            TermiusStorage.getInstance().getSyncState().set(false);
        }
        Timber.d("onCreate");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Timber.d("onHandleIntent");
        // The status is reset for each intent. Helpers may set it to processing, success, failed
        // or offline, and the last line of this method publishes whatever value remains.
        TermiusStorage.getInstance().getSyncStatus().set("");

        Bundle bundle = null;
        if (intent != null) {
            bundle = intent.getExtras();
        }
        if (bundle != null) {
            // The receiver is read before any check, so even the offline and unauthorized early
            // exits below can report back.
            mResultReceiver = intent.getParcelableExtra("bundle_result_receiver");
            mAction = intent.getAction();

            boolean isNetworkNotAvailable = !IconUtils.isNetworkAvailable(this);
            // Requests are blocked while unauthorized_request is set, except "action_relogin",
            // which is the path that can get a new key. The check only applies when the network is
            // up. For example, online with the flag set and "action_full_sync" gives
            // isAuthRequired true, and -1 is sent with no request made.
            boolean isAuthRequired = !isNetworkNotAvailable
                    && mSharedPreferences.getBoolean("unauthorized_request", false)
                    && !mAction.equals("action_relogin");
            if (isNetworkNotAvailable || isAuthRequired) {
                if (mResultReceiver != null) {
                    bundle.putString("bundle_action", mAction);
                    // -1 is not an HTTP code, so receivers can tell that no request was attempted.
                    // The original extras travel back with the action added.
                    mResultReceiver.send(-1, bundle);
                }
                // Only the offline case changes the status. The unauthorized case leaves it empty.
                if (isNetworkNotAvailable) {
                    TermiusStorage.getInstance().getSyncStatus().set("offline");
                }
            } else {
                // The key is replaced only when the extra is present. Otherwise the value from a
                // previous intent stays in mApiKey.
                if (bundle.containsKey("bundle_api_key")) {
                    mApiKey = bundle.getParcelable("bundle_api_key");
                }

                try {
                    // Exactly one branch runs per intent. An action that matches no branch does
                    // nothing, but the status line at the end of the method still runs.
                    if (mAction.equals("action_check_team_membership")) {
                        checkTeamMembership(bundle);
                    } else if (
                    	mAction.equals("action_login") ||
                    	mAction.equals("action_relogin")) {
                        experimentalAuth(bundle);
                    } else if (mAction.equals("action_logout")) {
                        experimentalLogout();
                    } else if (mAction.equals("action_api_migration")) {
                        migrationAPI(bundle);
                    } else if (mAction.equals("action_cancel_request")) {
                        cancelRequest(bundle);
                    } else if (mAction.equals("action_check_username")) {
                        restCheckUsername(bundle);
                    } else if (mAction.equals("action_registration")) {
                        restRegistration(bundle);
                    } else if (mAction.equals("action_registration_for_trial")) {
                        restTrialRegistration(bundle);
                    } else if (mAction.equals("action_get_user_profile")) {
                        restGetUserProfile();
                    } else if (mAction.equals("action_full_profile_bulk_sync")) {
                        // The profile is loaded first, because handleUserProfileResponse updates
                        // the pro mode and may set unauthorized_request. Both values are therefore
                        // read only after this call returns.
                        int restGetUserProfileStatusCode = restGetUserProfile();

                        boolean isProMode = TermiusStorage.getInstance().isProMode();
                        boolean isUnauthorizedRequest = mSharedPreferences
                                .getBoolean("unauthorized_request", false);
                        // The bulk put runs only when the profile call returned 2xx and did not
                        // leave the unauthorized flag set. For example, a 200 whose account
                        // handling set the flag counts as not authorized.
                        boolean isAuthorizedSuccessfully = !isUnauthorizedRequest
                                && restGetUserProfileStatusCode >= 200 && restGetUserProfileStatusCode < 300;
                        if (isAuthorizedSuccessfully && isProMode) {
                            restSendBulkPut(bundle);
                        } else if (isProMode){
                            mSharedPreferences.edit()
                                    .putBoolean("sync_in_progress", false)
                                    .apply();
                            TermiusStorage.getInstance().getSyncState().set(false);

                            if (mResultReceiver != null) {
                                bundle.putString("bundle_action", mAction);
                                mResultReceiver.send(restGetUserProfileStatusCode, bundle);
                            } else if (restGetUserProfileStatusCode == 401) {
                                EventBus.getInstance()
                                        .post(new UnauthorizedApiResponseEvent());
                            }
                        }
                    } else if (mAction.equals("action_activate_current_mobile_device") ||
                               mAction.equals("action_deactivate_current_mobile_device")) {
                        restSendDevice(mAction, bundle);
                    } else if (mAction.equals("action_activate_current_mobile_device_only")) {
                        restSendDeviceOnly(mAction);
                    } else if (mAction.equals("action_change_password")) {
                        restChangePassword(bundle);
                    } else if (mAction.equals("action_reset_password")) {
                        restResetPassword(bundle);
                    } else if (mAction.equals("action_get_bulk_with_last_synced")) {
                        // Incremental download needs a 2xx profile and mobile settings that were
                        // fetched and applied. If either fails, nothing is reported from this
                        // branch.
                        int restGetUserProfileStatusCode = restGetUserProfile();
                        boolean isAuthorizedSuccessfully = restGetUserProfileStatusCode >= 200
                                && restGetUserProfileStatusCode < 300;
                        if(isAuthorizedSuccessfully && restGetSettings()) {
                            restSendBulkGetWithLastSynced(bundle);
                        }
                    } else if (mAction.equals("action_key_exchange")) {
                        restTeamMemberKeyExchange(bundle);
                    } else if (mAction.equals("action_first_sync")) {
                        restStartFirstSync(bundle);
                    } else if (mAction.equals("action_full_sync")) {
                        restSendBulkPut(bundle);
                    } else if (mAction.equals("action_reload_all_data")) {
                        restReloadAllData(bundle);
                    } else if (mAction.equals("action_verify_email")) {
                        restVerifyEmail(bundle);
                    } else if (mAction.equals("action_change_email")) {
                        restChangeEmail(bundle);
                    } else if (mAction.equals("action_put_settings")) {
                        restPutSettings(bundle);
                    } else if (mAction.equals("action_regenerate_crypto_specs")) {
                        restRegenerateCryptoSpecs(bundle);
                    } else if (mAction.equals("action_retrieve_all_history")) {
                        // Null limit and offset ask for the first page and let the server choose
                        // the page size. The recursion then takes the size from the page model.
                        startLoadingHistory(null, null, bundle);
                    }
                } catch (IOException e) {
                    // The network is checked again after the failure. An IOException while online
                    // goes to the crash reporter, while one while offline only marks the status
                    // offline. Both cases send -1 to the receiver.
                    if (IconUtils.isNetworkAvailable(this)) {
                        CrashReporter.INSTANCE.reportException(e);
                    } else {
                        TermiusStorage.getInstance().getSyncStatus().set("offline");
                    }
                    if (mResultReceiver != null) {
                        bundle.putString("bundle_action", mAction);
                        mResultReceiver.send(-1, bundle);
                    }
                }
            }
        } else {
            Timber.e("Bundle is null");
        }
        // Publishes the final status of this intent, which can be empty, to the storage
        // singleton's bulk account result. The call runs even when the bundle was null.
        TermiusStorage.getInstance().getBulkAccountResult().postValue(TermiusStorage.getInstance().getSyncStatus().get());
    }

    /**
     * Downloads command history page by page, calling itself once for each further page. Each page
     * is decrypted and stored in the last-connection table. The deepest call is the only one that
     * reports the HTTP code. Without an api key nothing is requested or reported.
     */
    private void startLoadingHistory(Integer limit, Integer offset, Bundle bundle) throws IOException {
        EncryptionHelper encryptionHelper = new EncryptionHelper();
        HistoryCommandDecryptor decryptor = new HistoryCommandDecryptor(encryptionHelper);
        JsonParser parser = new JsonParser();
        Gson gson = new Gson();

        if (mApiKey != null) {
            Response<HistoryPageResponse> response =
                    RetrofitHelper.getAuthSyncRestInterface(mApiKey)
                            .getHistoryPaginated(limit, offset)
                            .execute();

            // An unsuccessful response skips storage and paging and falls through to the report
            // below with its error code.
            if (response.isSuccessful()) {
                // The stored history is replaced: cleared on the first page only.
                if (offset == null) {
                    SAFactory.getInstance().getLastConnectionDBAdapter().remove(null);
                }
                HistoryPageResponse mLastHistoryPage = response.body();

                List<HistoryRemote> objs = mLastHistoryPage.getObjects();
                for (HistoryRemote object : objs) {
                    // Each remote command holds an encrypted JSON document. An empty decryption
                    // result skips that entry without stopping the page.
                    String json = decryptor.decrypt(object.getCommand());

                    if (!TextUtils.isEmpty(json)) {
                        JsonElement jsonElement = parser.parse(json);
                        JsonObject jsonObject = jsonElement.getAsJsonObject();
                        LastConnectionDbModel dbModel = null;
                        // Only objects with version_code 1 become rows. Entries without
                        // version_code, and entries with any other version, are dropped.
                        if (jsonObject.has("version_code")) {

                            if (jsonObject.get("version_code").getAsInt() == 1) {
                                HistoryApiModel history = gson.fromJson(jsonObject, HistoryApiModel.class);

                                if (history != null) {
                                    dbModel = new LastConnectionDbModel(history);
                                }
                            }

                            if (dbModel != null) {
                                // Every imported row gets the fixed server id -1 and status 1,
                                // plus the id of the device that the remote entry names.
                                dbModel.setIdOnServer(-1L);
                                dbModel.setDeviceId(object.getDevice().getId());
                                dbModel.setStatus(1);
                                SAFactory.getInstance().getLastConnectionDBAdapter().add(dbModel);
                            }
                        }
                    }
                }

                // Explicit arguments win over the page model, so the size the server reported on
                // the first page stays fixed for all later pages.
                int mLimit = limit != null ? limit : mLastHistoryPage.getPageModel().getLimit();
                int mOffset = offset != null ? offset : mLastHistoryPage.getPageModel().getOffset();
                int count = mLastHistoryPage.getPageModel().getTotalCount();

                // Another page is fetched when the server gives a next link or when limit plus
                // offset is below the total. For example, limit 50, offset 0 and total 120 lead to
                // calls at offsets 50 and 100, and paging stops there because 150 is not below 120
                // (if no next link is given).
                if( mLastHistoryPage.getPageModel().getNext() != null ||
                    (mLimit+mOffset) < count ) {
                    mOffset = mOffset+mLimit;
                    // The last page of the recursion reports the result
                    startLoadingHistory(mLimit, mOffset, bundle);
                    Timber.d("histsync offset %d", mOffset);
                    // The return keeps the outer calls from reporting again after the deepest call
                    // has already sent its code.
                    return;
                } else {
                    Timber.d("histsync done");
                }
            }

            // Reached after the last page or after a failed response. The code is that of the
            // response fetched in this call.
            if (mResultReceiver != null) {
                bundle.putString("bundle_action", mAction);
                mResultReceiver.send(response.code(), bundle);
            }
        }
    }

    /**
     * Applies a bulk account response to local state. On success it stores account fields, the
     * encryption schema, team data and subscription time, and it may fetch settings and start a
     * first sync. On failure it marks the sync failed and clears the stored account time.
     */
    private void handleUserProfileResponse(boolean isSuccess, BulkAccountResponse accountResponse) {
        // The pro mode is taken before any change, so the code further down can detect that the
        // account switched mode.
        boolean isWidgetEnabledBeforeRequest = TermiusStorage.getInstance().isProMode();
        // Keys put through this editor are written only in the editor.apply() call further down.
        // The many separate edit().apply() calls in between take effect immediately.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if (isSuccess && accountResponse != null && accountResponse.getAccount() != null) {

            // Account state is reset before the plan, email confirmation and user id are set, so
            // values from a previous account do not remain.
            TermiusStorage.getInstance().resetAccountState();
            TermiusStorage.getInstance().setPlanType(accountResponse.getAccount().getPlanType());
            TermiusStorage.getInstance().setEmailConfirmed(accountResponse.getAccount().isEmailConfirmed());
            // The user id, analytics identity, crash-reporter id and two-factor flag are all
            // updated only when the response includes a user id.
            if (accountResponse.getAccount().getUserId() != null) {
                TermiusStorage.getInstance().setUserId(accountResponse.getAccount().getUserId());

                AnalyticsTracker.getInstance().reset();
                AnalyticsTracker.getInstance().setUserId(accountResponse.getAccount().getUserId().toString());

                CrashReporter.INSTANCE.setUserId(accountResponse.getAccount().getUserId());
                editor.putBoolean(
                        "settings_two_factor_enabled",
                        accountResponse.getAccount().getTwoFactorAuth()
                );
            }
            editor.putString("key_account_now", accountResponse.getAccount().getNow());
            editor.putString("key_account_user_type", accountResponse.getAccount().getUserType());
            editor.putBoolean("key_account_has_team", accountResponse.getAccount().getTeam());
            editor.putBoolean("is_widget_enabled", TermiusStorage.getInstance().isProMode());
            editor.putBoolean("key_is_user_profile_received", true);

            try {
                // The billing period is either stored or removed, so an account without a current
                // period does not keep dates from an earlier response.
                if (accountResponse.getAccount().getCurrentPeriod() != null) {
                    mSharedPreferences
                            .edit()
                            .putString("key_user_account_period_from",
                                    accountResponse.getAccount().getCurrentPeriod().getFrom())
                            .putString("key_user_account_period_until",
                                    accountResponse.getAccount().getCurrentPeriod().getUntil())
                            .apply();
                } else {
                    mSharedPreferences
                            .edit()
                            .remove("key_user_account_period_from")
                            .remove("key_user_account_period_until")
                            .apply();
                }

                // The default is "v3" when no schema has been stored yet.
                String oldSchema = mSharedPreferences.getString("feature_toggle_encryption_schema",
                                                                "v3");
                String newSchema = accountResponse.getAccount().getFeatureToggles().getEncryptionSchema();

                // A change into "v4" needs the personal encryption key. When that key is null or
                // empty, unauthorized_request is set, which blocks every later intent except
                // relogin. For example, a stored "v3", a new "v4" and an empty key set the flag.
                if (!oldSchema.equals(newSchema)
                        && "v4".equals(newSchema)) {
                    byte[] recoveryKey = TermiusStorage.getInstance().getPersonalEncryptionKey();
                    if (recoveryKey == null || recoveryKey.length == 0) {
                        mSharedPreferences
                                .edit()
                                .putBoolean("unauthorized_request", true)
                                .apply();
                    }
                }

                // The new schema is stored whether or not the check above fired, so the same
                // switch is not detected again on the next response.
                mSharedPreferences
                        .edit()
                        .putString("feature_toggle_encryption_schema", newSchema)
                        .apply();

                AuthorizedFeaturesResponse authorizedFeatures = accountResponse.getAccount().getAuthorizedFeatures();
                // The promo flag is removed only when the whole features object is missing. A
                // present object with a null flag leaves the previously stored value in place.
                if (authorizedFeatures != null) {
                    Boolean showCreateTeamPromotions = authorizedFeatures.getShowCreateTeamPromotions();
                    if (showCreateTeamPromotions != null) {
                        mSharedPreferences
                                .edit()
                                .putBoolean(
                                        "authorized_feature_show_create_team_promo",
                                        showCreateTeamPromotions
                                ).apply();
                    }
                } else {
                    mSharedPreferences
                            .edit()
                            .remove("authorized_feature_show_create_team_promo")
                            .apply();
                }

                // Written when present and removed when absent, so the stored value always follows
                // the latest response.
                String expiredScreenType = accountResponse.getAccount().getExpiredScreenType();
                if (expiredScreenType != null) {
                    mSharedPreferences
                            .edit()
                            .putString(
                                    "expired_screen_type",
                                    expiredScreenType
                            ).apply();
                } else {
                    mSharedPreferences
                            .edit()
                            .remove("expired_screen_type")
                            .apply();
                }

                // The subscription's server time is kept under SA_SERV_TIME and removed when the
                // response has no subscription.
                if (accountResponse.getSubscription() != null) {
                    mSharedPreferences
                            .edit()
                            .putString(
                                    "SA_SERV_TIME",
                                    accountResponse.getSubscription().getNow()
                            )
                            .apply();
                } else {
                    mSharedPreferences
                            .edit()
                            .remove("SA_SERV_TIME")
                            .apply();
                }

                // With a team, its name and owner are written to the key-value storage under the
                // hex-named keys that sendBulkGet and continueKeySharing read later.
                if (accountResponse.getTeam() != null) {
                    KeyValueStorage storage = TermiusStorage.getInstance().getKeyValueStorage();
                    storage.write(
                            "7465616D5F696E666F5F6E616D65",
                            accountResponse.getTeam().getName().getBytes(StandardCharsets.UTF_8)
                    );

                    storage.write(
                            "7465616D5F696E666F5F6F776E6572",
                            accountResponse.getTeam().getOwner().getBytes(StandardCharsets.UTF_8)
                    );

                    byte[] privateKey = TermiusStorage
                            .getInstance()
                            .getKeyValueStorage()
                            .read("706572736F6E616C5F707269766174655F6B6579", new byte[0]);
                    // A member of a named team who has no personal private key stored gets the
                    // unauthorized flag set, which stops sync until relogin.
                    if (!TextUtils.isEmpty(accountResponse.getTeam().getName()) && privateKey.length == 0) {
                        mSharedPreferences
                                .edit()
                                .putBoolean("unauthorized_request", true)
                                .apply();
                    }
                    mSharedPreferences
                            .edit()
                            .putBoolean(
                                    "key_is_team_owner",
                                    accountResponse.getTeam().isOwner()
                            )
                            .apply();
                    AnalyticsTracker.getInstance().setTeamId(accountResponse.getTeam().getId());
                } else {
                    // Records whether a team name was stored before the team entries are removed,
                    // because the refresh below depends on the earlier state.
                    boolean wasTeamExist =
                            TermiusStorage.getInstance()
                                    .getKeyValueStorage()
                                    .read(
                                            "7465616D5F696E666F5F6E616D65",
                                            new byte[0]
                                    ).length != 0;
                    // Without a team, the stored team name, owner and two further team keys are
                    // removed along with the team-owner preference. continueKeySharing then sees
                    // no team credentials and lets sync go on.
                    TermiusStorage.getInstance()
                            .getKeyValueStorage()
                            .remove("7465616D5F696E666F5F6E616D65");
                    TermiusStorage.getInstance()
                            .getKeyValueStorage()
                            .remove("7465616D5F696E666F5F6F776E6572");
                    TermiusStorage.getInstance()
                            .getKeyValueStorage()
                            .remove("7465616D5F72656D6F74655F656E6372797074696F6E5F6B6579");
                    TermiusStorage.getInstance()
                            .getKeyValueStorage()
                            .remove("7465616D5F6F776E65725F7075626C69635F6B6579");
                    mSharedPreferences
                            .edit()
                            .remove("key_is_team_owner")
                            .apply();

                    // The host groups are refreshed only when no team name was stored before this
                    // response.
                    if (!wasTeamExist) {
                        HostGroupsFragmentHelper hostGroupsFragmentHelper = new HostGroupsFragmentHelper();
                        hostGroupsFragmentHelper.refresh();
                    }
                }

                // A non-pro account always goes on. A pro account goes on only when
                // restGetSettings fetched and applied settings. When it does not, the batched
                // editor is never applied and the pro mode is left unchanged.
                boolean isProMode = true;
                if (accountResponse.getAccount().getProMode()) {
                    isProMode = restGetSettings();
                }
                if (isProMode) {
                    editor.apply();
                    TermiusStorage.getInstance().setProMode(accountResponse.getAccount().getProMode());

                    // A pro account that has never stored a bulk sync time starts a first sync,
                    // and that path clears the sync flag itself. In every other case the flag and
                    // the sync state are cleared here.
                    if (accountResponse.getAccount().getProMode() &&
                            TextUtils.isEmpty(mSharedPreferences.getString(
                                    "Last Synced Time for bulk",
                                    ""))) {
                        restStartFirstSync(new Bundle());
                    }else {
                        TermiusStorage.getInstance().getAppPreferences()
                                    .edit()
                                    .putBoolean("sync_in_progress", false)
                                    .apply();
                        TermiusStorage.getInstance().getSyncState().set(false);
                    }

                    // A change in pro mode resets the trial promo flag and broadcasts
                    // "action_send_connections".
                    if (isWidgetEnabledBeforeRequest != accountResponse.getAccount().getProMode()) {
                        mSharedPreferences.edit()
                                .putBoolean("IS_TRIAL_PROMO_SHOWED", false)
                                .apply();
                        Intent intent = new Intent("action_send_connections");
                        TermiusApplication.getInstance().sendBroadcast(intent);
                    }

                }
                // Set whenever no IOException occurred, including when settings could not be
                // applied and the block above was skipped.
                TermiusStorage.getInstance().getSyncStatus().set("success");
            } catch (IOException e) {
                TermiusStorage.getInstance().getSyncStatus().set("failed");
                TermiusStorage.getInstance().getAppPreferences()
                        .edit()
                        .putBoolean("sync_in_progress", false)
                        .apply();
                TermiusStorage.getInstance().getSyncState().set(false);
                CrashReporter.INSTANCE.reportException(e);
            }

        } else {
            // A failed call or a missing account clears the sync flags and removes the stored
            // account time.
            TermiusStorage.getInstance().getSyncStatus().set("failed");
            TermiusStorage.getInstance().getAppPreferences()
                    .edit()
                    .putBoolean("sync_in_progress", false)
                    .apply();
            TermiusStorage.getInstance().getSyncState().set(false);
            mSharedPreferences
                    .edit()
                    .remove("key_account_now")
                    .apply();
        }
    }

    /**
     * Returns true only when the server reports a team and the last stored profile had none. For
     * example, a stored false and a server true give true. A failed call or an empty body gives
     * false.
     */
    private boolean isBulkAccountRequestRequired() throws IOException {
        boolean isRequestRequired = false;
        Response<AccountResponse> accountResponse =
                RetrofitHelper.getAuthSyncRestInterface(mApiKey)
                        .getAccountProfile()
                        .execute();
        if (accountResponse.isSuccessful()) {
            if (accountResponse.body() != null) {
                boolean isTeamExists = accountResponse.body().getTeam();
                boolean isCurrentTeamExists = mSharedPreferences
                        .getBoolean("key_account_has_team", false);
                if (!isCurrentTeamExists && isTeamExists) {
                    isRequestRequired = true;
                }
            }
        }

        return isRequestRequired;
    }

    /**
     * Returns true only when the user is logged in, the call succeeds and the body is non-null, in
     * which case the settings are applied to the application. Any other outcome gives false.
     */
    private boolean restGetSettings() throws IOException {
        boolean isFinished = false;
        if (TermiusStorage.getInstance().isLoggedIn()) {
            Response<SASettings> settingsResponse = RetrofitHelper
                .getAuthSyncRestInterface(mApiKey)
                .getMobileSettings()
                .execute();
            if (settingsResponse.isSuccessful()) {
                SASettings result = settingsResponse.body();
                if (result != null) {
                    result.apply(TermiusApplication.getInstance());
                    isFinished = true;
                }
            }
        }
        return isFinished;
    }

    private int restGetUserProfile() throws IOException {

        // The status reads "processing" while the call runs. handleUserProfileResponse replaces it
        // with success or failed.
        TermiusStorage.getInstance().getSyncStatus().set("processing");
        Response<BulkAccountResponse> response  = RetrofitHelper.getAuthSyncRestInterface(mApiKey)
                .getBulkAccount()
                .execute();

        int statusCode = response.code();
        BulkAccountResponse accountResponse = null;
        // A body is passed on only for a successful response that carries one. Any other response
        // reaches the handler as null, which takes its failure branch.
        if (response.isSuccessful() && response.body() != null) {
            accountResponse = response.body();
        } else if (response.code() == 490 && response.errorBody() != null) {
            try {
                MinimalVersionErrorModel error = new Gson().fromJson(response.errorBody().string(),
                        MinimalVersionErrorModel.class);
                if (error != null && mResultReceiver != null) {
                    Bundle restPutDeviceBundle = new Bundle();
                    restPutDeviceBundle.putString("bundle_action", mAction);
                    restPutDeviceBundle.putString("bundle_outdated_message", error.toString());
                    mResultReceiver.send(response.code(), restPutDeviceBundle);
                }
            } catch (Exception e) {
                CrashReporter.INSTANCE.reportException(e);
            }
        }

        // The handler runs on every outcome, so a failed call still clears the sync flags.
        handleUserProfileResponse(response.isSuccessful(), accountResponse);

        // The raw HTTP code is returned. Callers treat 200 to 299 as success.
        return statusCode;
    }

    /**
     * Logs the user in through the interface obtained without an api key. A successful body adds
     * the new api key and plan model to the bundle, and any other outcome adds the error body
     * text. The caller then reads these from the bundle together with the code.
     */
    private void experimentalAuth(Bundle bundle) throws IOException {
        UserAuthModel auth =
                bundle.getParcelable("com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel");
        SyncRestInterface rest = RetrofitHelper.getAuthSyncRestInterface();

        Response<AuthResponseModel> response = rest
                .deviceAuth(auth)
                .execute();

        if (response.isSuccessful() && response.body() != null) {
            ApiKey apiKey = response.body().getApiKey();
            UserPlanModel userPlanModel = response.body().getUserPlanModel();
            bundle.putParcelable("bundle_api_key", apiKey);
            bundle.putParcelable(UserPlanModel.class.getName(), userPlanModel);
        } else {
            bundle.putString("bundle_error_body", response.errorBody().string());
        }

        if (mResultReceiver != null) {
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(response.code(), bundle);
        }
    }

    /**
     * Registers the device through the old interface using the current api key. The push token
     * from the messaging wrapper is set on the model first. A successful body adds the new api key
     * to the bundle, and any other outcome adds the error body text.
     */
    private void migrationAPI(Bundle bundle) throws IOException {
        MessagingWrapper wrapper = MessagingServicesFactory.getMessagingService(this);
        MigrationDeviceModel model =
                bundle.getParcelable("com.server.auditor.ssh.client.synchronization.api.models.user.MigrationDeviceModel");
        model.setPushToken(wrapper.getToken());

        SyncRestInterface rest = RetrofitHelper.getOldAuthSyncRestInterface(mApiKey);
        Response<AuthResponseModel> response = rest
                .registerDevice(model)
                .execute();

        if (response.isSuccessful() && response.body() != null) {
            ApiKey apiKey = response.body().getApiKey();
            bundle.putParcelable("bundle_api_key", apiKey);
        } else {
            bundle.putString("bundle_error_body", response.errorBody().string());
        }
        if (mResultReceiver != null) {
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(response.code(), bundle);
        }
    }

    private void restChangeEmail(Bundle bundle) throws IOException {
        ChangeEmailModel changeEmailModel =
                bundle.getParcelable("bundle_user_object");
        // Uses the interface that leaves null fields out of the request body. The error body and
        // the is_successful flag are added only when a receiver will get them.
        Response<Void> response = RetrofitHelper.getAuthSyncRestInterfaceWithoutSerializeNulls(mApiKey)
                .postChangeEmail(changeEmailModel)
                .execute();
        if (mResultReceiver != null) {
            if (!response.isSuccessful()) {
                bundle.putString("bundle_error_body", response.errorBody().string());
            }
            bundle.putBoolean("is_successful", response.isSuccessful());
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(response.code(), bundle);
        }
    }

    private void restChangePassword(Bundle bundle) throws IOException {
        // The password change arrives as a JSON string and is turned into a model with Gson. A
        // successful response returns a new ApiKey, which is handed back under "bundle_api_key".
        String string = bundle.getString("bundle_change_password_object");
        Gson gson = new Gson();
        ChangePasswordModel changePasswordModel =
                gson.fromJson(string, ChangePasswordModel.class);
        Response<ApiKey> response =
                RetrofitHelper.getAuthSyncRestInterfaceWithoutSerializeNulls(mApiKey)
                        .postUserChangePassword(changePasswordModel)
                        .execute();
        if (mResultReceiver != null) {
            if (response.isSuccessful()) {
                bundle.putParcelable("bundle_api_key", response.body());
            } else {
                bundle.putString("bundle_error_body", response.errorBody().string());
            }
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(response.code(), bundle);
        }
    }

    private void restVerifyEmail(Bundle bundle) throws IOException {
        // Only asks the server for an email confirmation. The receiver gets just the HTTP code.
        Response<Void> response = RetrofitHelper.getAuthSyncRestInterface(mApiKey)
                .getEmailConfirmation().execute();
        if (mResultReceiver != null) {
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(response.code(), bundle);
        }
    }

    private void restCheckUsername(Bundle bundle) throws IOException {
        String username = bundle.getString("bundle_username");
        // A missing username is sent as an empty string rather than null.
        if (username == null) {
            username = "";
        }
        CheckUsernameModel checkUsernameModel = new CheckUsernameModel(username);
        Response<CheckUsernameResponse> response = RetrofitHelper.getRegularSyncRestInterface()
                .checkUserName(checkUsernameModel).execute();

        // Success reports the server's boolean result. A failure with an error body converts it
        // with Retrofit's converter for CheckUsernameBadRequest and reports its username error.
        // Every other case reports the default message.
        if (response.isSuccessful() && response.body() != null) {
            bundle.putBoolean("bundle_result", response.body().getResult());
        } else if (!response.isSuccessful() && response.errorBody() != null) {
            Converter<ResponseBody, CheckUsernameBadRequest> converter =
                    RetrofitHelper.getRetrofit().responseBodyConverter(
                            CheckUsernameBadRequest.class, new Annotation[0]);

            CheckUsernameBadRequest errorBody = converter.convert(response.errorBody());
            if (errorBody != null) {
                bundle.putString("bundle_result_message",
                        errorBody.getUsernameError());
            } else {
                bundle.putString("bundle_result_message",
                        DEFAULT_BAD_REQUEST_MESSAGE);
            }
        } else {
            bundle.putString("bundle_result_message",
                    DEFAULT_BAD_REQUEST_MESSAGE);
        }

        if (mResultReceiver != null) {
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(response.code(), bundle);
        }
    }

    private void restRegistration(Bundle bundle) throws IOException {
        // Posts the new user through the interface used without an api key. Only failures add data
        // to the bundle: the parsed bad-request object and its username error. Success sends just
        // the code.
        User user = bundle.getParcelable("bundle_user_object");
        Response response = RetrofitHelper.getRegularSyncRestInterface()
                .postUser(user).execute();

        if (!response.isSuccessful() && response.errorBody() != null) {
            Converter<ResponseBody, RegistrationBadRequest> converter =
                    RetrofitHelper.getRetrofit().responseBodyConverter(
                            RegistrationBadRequest.class, new Annotation[0]);

            RegistrationBadRequest regBadRequest = converter.convert(response.errorBody());

            if (regBadRequest != null) {
                bundle.putParcelable("bundle_result", regBadRequest);
                bundle.putString("bundle_result_message",
                        regBadRequest.getUsernameError());
            }
        }
        if (mResultReceiver != null) {
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(response.code(), bundle);
        }
    }

    private void restTrialRegistration(Bundle bundle) throws IOException {
        User user = bundle.getParcelable("bundle_user_object");
        // A missing send_sync_email extra reads as false, following Bundle.getBoolean. The trial
        // request copies the username and both password fields from the parcelled user.
        boolean isNeedSendEmail = bundle.getBoolean("send_sync_email");
        UserTrial trial = new UserTrial(user.getUsername(), user.getPassword1(),
                user.getPassword2(), isNeedSendEmail);
        Response response = RetrofitHelper.getRegularSyncRestInterface()
                .postTrialUser(trial).execute();

        if (!response.isSuccessful() && response.errorBody() != null) {
            Converter<ResponseBody, TrialRegistrationBadRequest> converter =
                    RetrofitHelper.getRetrofit().responseBodyConverter(
                            TrialRegistrationBadRequest.class, new Annotation[0]);

            TrialRegistrationBadRequest trialBadRequest = converter.convert(response.errorBody());

            if (trialBadRequest != null) {
                bundle.putParcelable("bundle_result", trialBadRequest);
                bundle.putString("bundle_result_message",
                        trialBadRequest.getUsernameError());
            }
        }
        if (mResultReceiver != null) {
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(response.code(), bundle);
        }
    }

    private void restPutSettings(Bundle bundle) throws IOException {
        // Without an api key no request is made and nothing is reported.
        if (mApiKey != null) {
            Response<Void> response = RetrofitHelper.getAuthSyncRestInterface(mApiKey)
                    .putSettings((SASettings)bundle.getParcelable("bundle_sa_settings"))
                    .execute();
            if (mResultReceiver != null) {
                bundle.putString("bundle_action", mAction);
                mResultReceiver.send(response.code(), bundle);
            }
        }
    }

    /**
     * Shared by device activation and deactivation. The action name picks the DeviceChangeStatus
     * value, which the MobileDevice request body carries. After the result is reported,
     * activation also reloads the user profile.
     */
    private void restSendDevice(String action, Bundle bundle) throws IOException {
        // Without an api key the method returns before touching the sync flags and without
        // reporting.
        if (mApiKey == null) {
            return;
        }

        mSharedPreferences
                .edit()
                .putBoolean("sync_in_progress", true)
                .apply();
        TermiusStorage.getInstance().getSyncState().set(true);

        boolean status = true;
        // The action name picks the status: true for the activate action and false for any other
        // action passed in, which here is the deactivate one.
        DeviceChangeStatus activation =
                new DeviceChangeStatus(action.equals("action_activate_current_mobile_device") ? status : !status);

        SyncRestInterface rest = RetrofitHelper.getAuthSyncRestInterface(mApiKey);
        MobileDeviceHelper device = new MobileDeviceHelper();
        MobileDevice mobileDevice = new MobileDevice();
        mobileDevice.setToken(device.getToken());
        mobileDevice.setOsVersion(device.getOsVersion());
        mobileDevice.setMobileType(device.getType());
        mobileDevice.setName(device.getName());
        mobileDevice.setSubName(device.getSubName());
        mobileDevice.setActive(activation.isActive());
        KeyValueStorage storage = TermiusStorage.getInstance().getKeyValueStorage();
        // The push token is stored as bytes in the key-value storage. A missing entry reads as an
        // empty array and is sent as an empty string.
        mobileDevice.setPushToken(new String(storage.read("66636D5F707573685F746F6B656E", new byte[0])));
        Response<Void> response = rest
                .putDeviceActivationStatus(mobileDevice)
                .execute();

        // The resend flag is cleared only when the request succeeded and the flag was set, so a
        // failed send leaves it in place for a later attempt.
        boolean isFCMPushTokenSent = response.isSuccessful() && mSharedPreferences.getBoolean("is_need_resend_fcm_push_token", false);
        if (isFCMPushTokenSent) {
            mSharedPreferences.edit().putBoolean("is_need_resend_fcm_push_token", false).apply();
        }

        if (mResultReceiver != null) {
            // The report uses a fresh bundle holding only the action, not the caller's extras.
            Bundle restPutDeviceBundle = new Bundle();
            restPutDeviceBundle.putString("bundle_action", action);
            mResultReceiver.send(response.code(), restPutDeviceBundle);
        }
        if(action.equals("action_activate_current_mobile_device")) {
            restGetUserProfile();
        }
    }

    private void restSendDeviceOnly(String action) throws IOException {
        if (mApiKey == null) {
            return;
        }

        mSharedPreferences
                .edit()
                .putBoolean("sync_in_progress", true)
                .apply();
        TermiusStorage.getInstance().getSyncState().set(true);

        boolean status = true;
        DeviceChangeStatus activation =
                new DeviceChangeStatus(action.equals("action_activate_current_mobile_device") ? status : !status);

        SyncRestInterface rest = RetrofitHelper.getAuthSyncRestInterface(mApiKey);
        MobileDeviceHelper device = new MobileDeviceHelper();
        MobileDevice mobileDevice = new MobileDevice();
        mobileDevice.setToken(device.getToken());
        mobileDevice.setOsVersion(device.getOsVersion());
        mobileDevice.setMobileType(device.getType());
        mobileDevice.setName(device.getName());
        mobileDevice.setSubName(device.getSubName());
        // This request always marks the device active.
        mobileDevice.setActive(true);
        KeyValueStorage storage = TermiusStorage.getInstance().getKeyValueStorage();
        mobileDevice.setPushToken(new String(storage.read("66636D5F707573685F746F6B656E", new byte[0])));
        Response<Void> response = rest
                .putDeviceActivationStatus(mobileDevice)
                .execute();

        boolean isFCMPushTokenSent = response.isSuccessful() && mSharedPreferences.getBoolean("is_need_resend_fcm_push_token", false);
        if (isFCMPushTokenSent) {
            mSharedPreferences.edit().putBoolean("is_need_resend_fcm_push_token", false).apply();
        }

        if (mResultReceiver != null) {
            Bundle restPutDeviceBundle = new Bundle();
            restPutDeviceBundle.putString("bundle_action", action);
            mResultReceiver.send(response.code(), restPutDeviceBundle);
        }
        if(action.equals("action_activate_current_mobile_device")) {
            restGetUserProfile();
        }
    }

    /**
     * Downloads the changes made since the stored bulk sync time. The sync flags are set first and
     * cleared on each way out. When the stored time is missing, the api key is absent or key
     * sharing cannot go on, the method returns without a report of its own.
     */
    private void restSendBulkGetWithLastSynced(Bundle bundle) throws IOException {
        mSharedPreferences
                .edit()
                .putBoolean("sync_in_progress", true)
                .apply();
        TermiusStorage.getInstance().getSyncState().set(true);

        String lastSyncedTime = mSharedPreferences
                .getString(
                        "Last Synced Time for bulk",
                        ""
                );
        // An empty time means no first sync has happened yet. The method clears the flags and
        // returns, leaving the full download to the first-sync path.
        if (lastSyncedTime.isEmpty()) {
            mSharedPreferences.edit()
                    .putBoolean("sync_in_progress", false)
                    .apply();
            TermiusStorage.getInstance().getSyncState().set(false);
            return;
        }
        // Each space in the stored time becomes 'T' before it is sent as the query value.
        lastSyncedTime = lastSyncedTime.replace(" ", "T");
        if (mApiKey == null) {
            mSharedPreferences.edit()
                    .putBoolean("sync_in_progress", false)
                    .apply();
            TermiusStorage.getInstance().getSyncState().set(false);
            return;
        }

        // continueKeySharing reports 401 itself when it refuses. The else branch below then only
        // clears the flags.
        if (continueKeySharing(bundle)) {
            Response<BulkModelFullData> lastSyncedResponse = RetrofitHelper.getAuthSyncRestInterface(mApiKey)
                    .fullDataLastSynced(lastSyncedTime).execute();

            BulkResponseHandler responseHandler = new BulkResponseHandler(mSharedPreferences);
            // BulkResponseHandler applies the downloaded data using the action and bundle.
            responseHandler.handleBulkResponse(mAction, lastSyncedResponse, bundle);

            // Only a successful response stores the time of this sync under last_sync_datetime.
            if (lastSyncedResponse.isSuccessful()) {
                mSharedPreferences.edit()
                        .putString("last_sync_datetime", SyncConstants.LastSyncTime.sLastSyncFormat.format(new Date()))
                        .apply();
            }

            mSharedPreferences.edit()
                    .putBoolean("sync_in_progress", false)
                    .apply();
            TermiusStorage.getInstance().getSyncState().set(false);

            if (mResultReceiver != null) {
                bundle.putString("bundle_action", mAction);
                mResultReceiver.send(lastSyncedResponse.code(), bundle);
            }
        } else {
            mSharedPreferences.edit()
                    .putBoolean("sync_in_progress", false)
                    .apply();
            TermiusStorage.getInstance().getSyncState().set(false);
        }
    }

    private void cancelRequest(Bundle bundle) throws IOException {
        if (mResultReceiver != null) {
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(200, bundle);
        }
    }

    private void restSendBulkPut(Bundle bundle) throws IOException {

        // An empty bulk sync time means the first sync has not finished. The method then returns
        // without setting flags or reporting, as it does for a logged-out user.
        String lastSyncedTime = mSharedPreferences
                .getString(
                        "Last Synced Time for bulk",
                        ""
                );
        if (!TermiusStorage.getInstance().isLoggedIn() ||
                TextUtils.isEmpty(lastSyncedTime)) {
            return;
        }

        mSharedPreferences
                .edit()
                .putBoolean("sync_in_progress", true)
                .apply();
        TermiusStorage.getInstance().getSyncState().set(true);

        SAFactory factory = SAFactory.getInstance();

        // When a team appeared on the server since the last profile, the profile is reloaded first
        // so team keys are stored before the upload. A non-2xx reload clears the flags and stops
        // without a report.
        if (isBulkAccountRequestRequired()) {
            int restGetUserProfileStatusCode = restGetUserProfile();
            boolean isAuthorizedSuccessfully = restGetUserProfileStatusCode >= 200
                    && restGetUserProfileStatusCode < 300;
            if (!isAuthorizedSuccessfully) {
                mSharedPreferences
                        .edit()
                        .putBoolean("sync_in_progress", false)
                        .apply();
                TermiusStorage.getInstance().getSyncState().set(false);
                return;
            }
        }

        if (continueKeySharing(bundle)) {

            BulkModelCreator bulkModelCreator = new BulkModelCreator();
            // The upload model is built from the local database and the stored time. The handler
            // then applies the response to local data.
            BulkModel model = bulkModelCreator.getBulkModel(true, factory, lastSyncedTime);

            Response response = RetrofitHelper.getAuthSyncRestInterface(mApiKey)
                    .postFullBulk(model)
                    .execute();

            BulkResponseHandler responseHandler =
                    new BulkResponseHandler(mSharedPreferences);
            responseHandler.handleBulkResponse(mAction, response, bundle);

            if (response.isSuccessful()) {
                mSharedPreferences.edit()
                        .putString("last_sync_datetime", SyncConstants.LastSyncTime.sLastSyncFormat.format(new Date()))
                        .apply();
            }

            mSharedPreferences.edit()
                    .putBoolean("sync_in_progress", false)
                    .apply();
            TermiusStorage.getInstance().getSyncState().set(false);

            if (mResultReceiver != null) {

                // Code 490 with an error body adds the minimal-version message to the report.
                // Parsing failures go to the crash reporter and the code is still sent.
                boolean isOldVersion =
                        response.code() == 490 && response.errorBody() != null;

                if (isOldVersion) {
                    try {
                        MinimalVersionErrorModel error = new Gson().fromJson(response.errorBody().string(),
                                MinimalVersionErrorModel.class);
                        if (error != null) {
                            bundle.putString("bundle_outdated_message", error.toString());
                        }
                    } catch (Exception e) {
                        CrashReporter.INSTANCE.reportException(e);
                    }
                }
                bundle.putString("bundle_action", mAction);
                mResultReceiver.send(response.code(), bundle);
            }
        }
    }

    /**
     * Downloads all data by sending a null last-synced time, then chains into the bulk put on
     * success. Nothing happens for a logged-out user. A missing api key clears the flags and
     * returns without a report.
     */
    private void sendBulkGet(String action, Bundle bundle) throws IOException {
        if (TermiusStorage.getInstance().isLoggedIn()) {
            if (mApiKey == null) {
                mSharedPreferences.edit()
                        .putBoolean("sync_in_progress", false)
                        .apply();
                TermiusStorage.getInstance().getSyncState().set(false);
                return;
            }

            EncryptionHelper encryptionHelper = new EncryptionHelper();
            String teamName = new String(TermiusStorage.getInstance().getKeyValueStorage().read("7465616D5F696E666F5F6E616D65", new byte[0]), StandardCharsets.UTF_8);
            String teamOwner = new String(TermiusStorage.getInstance().getKeyValueStorage().read("7465616D5F696E666F5F6F776E6572", new byte[0]), StandardCharsets.UTF_8);

            // With stored team credentials, the encryption state is checked first. A set
            // unauthorized flag then stops the download and reports 401.
            if (!TextUtils.isEmpty(teamName) && !TextUtils.isEmpty(teamOwner)) {
                encryptionHelper.checkEncryptionState();

                if (mSharedPreferences.getBoolean("unauthorized_request", false)) {
                    mSharedPreferences
                            .edit()
                            .putBoolean("sync_in_progress", false)
                            .apply();
                    TermiusStorage.getInstance().getSyncState().set(false);

                    if (mResultReceiver != null) {
                        bundle.putString("bundle_action", mAction);
                        mResultReceiver.send(401, bundle);
                    }
                    return;
                }
            }

            Response<BulkModelFullData> response = RetrofitHelper.getAuthSyncRestInterface(mApiKey)
                    .fullDataLastSynced(null).execute();

            BulkResponseHandler responseHandler = new BulkResponseHandler(mSharedPreferences);
            // The handler returns the code to report, and the failure report below uses it instead
            // of the raw HTTP code.
            int responseCode = responseHandler.handleBulkResponse(action, response, bundle);

            if (response.isSuccessful()) {
                mSharedPreferences.edit()
                        .putString("last_sync_datetime", SyncConstants.LastSyncTime.sLastSyncFormat.format(new Date()))
                        .apply();
            }

            mSharedPreferences.edit()
                    .putBoolean("sync_in_progress", false)
                    .apply();
            TermiusStorage.getInstance().getSyncState().set(false);

            if (response.isSuccessful()) {
                // Switching mAction makes the chained bulk put, and its report, use
                // "action_full_sync".
                mAction = "action_full_sync";
                restSendBulkPut(bundle);
            } else {
                if (mResultReceiver != null) {
                    // A failure is always reported as "action_first_sync", whatever action string
                    // was passed in.
                    bundle.putString("bundle_action", "action_first_sync");
                    mResultReceiver.send(responseCode, bundle);
                }
            }
        }
    }

    private void restTeamMemberKeyExchange(Bundle bundle) throws IOException {
        // The profile is refreshed first so team data is stored. Key sharing runs only after a
        // 2xx, and its outcome is only logged. A report reaches the receiver only when
        // continueKeySharing sends 401.
        int getUserProfileStatus = restGetUserProfile();
        if (getUserProfileStatus >= 200 && getUserProfileStatus < 300) {
            boolean completeKeySharing = continueKeySharing(bundle);
            if (completeKeySharing) {
                Timber.d("TeamKeyExchangeIssue: success finish key exchange");
            } else {
                Timber.d("TeamKeyExchangeIssue: failed finish key exchange");
            }
        }
    }

    // Returns false (and reports 401) when a team member cannot continue syncing with shared keys
    private boolean continueKeySharing(Bundle bundle) {
        boolean keySharingWasFinished = true;
        EncryptionHelper encryptionHelper = new EncryptionHelper();
        String teamName = new String(
                TermiusStorage.getInstance().getKeyValueStorage().read(
                        "7465616D5F696E666F5F6E616D65",
                        new byte[0]
                ),
                StandardCharsets.UTF_8
        );
        String teamOwner = new String(
                TermiusStorage.getInstance().getKeyValueStorage().read(
                        "7465616D5F696E666F5F6F776E6572",
                        new byte[0]
                ),
                StandardCharsets.UTF_8
        );

        // Without both a stored team name and owner, the method returns true and sync goes on.
        boolean isTeamCredentialsExist = !TextUtils.isEmpty(teamName) && !TextUtils.isEmpty(teamOwner);
        if (isTeamCredentialsExist) {
            encryptionHelper.checkEncryptionState();

            boolean isUnauthorizedRequest =
                    mSharedPreferences.getBoolean(
                            "unauthorized_request",
                            false
                    );

            // True when no encrypted team key is stored (null or empty) while the team key is
            // required.
            boolean isRecoveryKeyNotSet =
                    (TermiusStorage.getInstance().getEncryptedTeamKey() == null ||
                            TermiusStorage.getInstance().getEncryptedTeamKey().length == 0) &&
                    TermiusStorage.getInstance().isTeamKeyRequired();
            if (isUnauthorizedRequest || isRecoveryKeyNotSet) {
                mSharedPreferences
                        .edit()
                        .putBoolean("sync_in_progress", false)
                        .apply();
                TermiusStorage.getInstance().getSyncState().set(false);

                // 401 is sent only when the team key is required or the unauthorized flag is set.
                // Otherwise sync stops without a report.
                if (mResultReceiver != null && (TermiusStorage.getInstance().isTeamKeyRequired()
                        || isUnauthorizedRequest)) {
                    bundle.putString("bundle_action", mAction);
                    mResultReceiver.send(401, bundle);
                }
                // keySharingWasFinished is always true, so this returns false.
                return !keySharingWasFinished;
            }
        }
        return keySharingWasFinished;
    }

    private void restStartFirstSync(Bundle bundle) throws IOException {
        // Marks the sync as running before the full download. sendBulkGet clears the flags on each
        // of its exits, except when the user is not logged in.
        mSharedPreferences
                .edit()
                .putBoolean("sync_in_progress", true)
                .apply();
        TermiusStorage.getInstance().getSyncState().set(true);

        sendBulkGet("action_get_first_bulk", bundle);
    }

    /**
     * Deletes the local rows of the synced tables and then runs a first sync to download them
     * again. The deletes must finish first, or the download would land next to the old rows.
     */
    private void restReloadAllData(Bundle bundle) throws IOException {

        SAFactory factory = SAFactory.getInstance();

        factory.getHostDBAdapter().remove(null);
        factory.getGroupDBAdapter().remove(null);
        factory.getIdentityDBAdapter().remove(null);
        factory.getSshKeyDBAdapter().remove(null);
        // Only SSH config rows whose local_config_id is NULL are removed. The formatted condition
        // reads "local_config_id IS NULL".
        factory.getSshConfigDBAdapter().remove(String.format("%s IS NULL", "local_config_id"));
        factory.getTelnetConfigDBAdapter().remove(null);
        factory.getSnippetDBAdapter().remove(null);
        factory.getTagDBAdapter().remove(null);
        factory.getTagHostDBAdapter().remove(null);
        factory.getPortForwardingDBAdapter().remove(null);
        factory.getProxyDBAdapter().remove(null);
        factory.getHostDBAdapter().remove(null);
        factory.getChainHostsDBAdapter().remove(null);
        factory.getKnownHostsDBAdapter().remove(null);

        restStartFirstSync(bundle);
    }

    /**
     * Asks the server for new salts and writes them into the api key loaded from storage. That key
     * is then saved again through ApiKeyCrypto. mApiKey, used for the request, is not changed
     * here.
     */
    private void restRegenerateCryptoSpecs(Bundle bundle) throws IOException {
        Response<CryptoSpec> response = RetrofitHelper
                .getAuthSyncRestInterface(mApiKey)
                .getCryptoRegenerate()
                .execute();
        if (response.isSuccessful() && response.body() != null) {
            CryptoSpec spec = response.body();
            KeyValueStorage s = TermiusStorage.getInstance().getKeyValueStorage();
            ApiKey key = TermiusStorage.getInstance().getApiKey();
            key.setBase64Salt(spec.getBase64Salt());
            key.setBase64HmacSalt(spec.getBase64HMacSalt());
            ApiKeyCrypto.saveApiKey(s, key);
        }
        if (mResultReceiver != null) {
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(response.code(), bundle);
        }
    }

    private void restResetPassword(Bundle bundle) throws IOException {
        User user = bundle.getParcelable("bundle_user_object");
        // Uses the interface called without an api key. The receiver gets only the HTTP code.
        Response<Void> resetResponse = RetrofitHelper.getRegularSyncRestInterface()
                .postPasswordReset(user).execute();
        if (mResultReceiver != null) {
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(resetResponse.code(), bundle);
        }
    }

    private void experimentalLogout() {
        // The logout call is enqueued and runs asynchronously. Both callbacks are empty, so its
        // outcome is not used.
        Call<Void> logoutCall = RetrofitHelper.getAuthSyncRestInterface(mApiKey).logout();
        logoutCall.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }
        });

        // 204 is reported at once, without waiting for the server, and always under
        // "action_logout".
        if (mResultReceiver != null) {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_action", "action_logout");
            mResultReceiver.send(204, bundle);
        }
    }

    private void checkTeamMembership(Bundle bundle) throws IOException {
        UserAuthModel authModel = bundle.getParcelable("com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel");
        // Unsynced local rows are counted before the request, so the receiver can compare that
        // count with the team membership result.
        int unsyncedDataCount = SAFactory.getInstance().getUnsyncedDataCounter().calcUnsyncedDataCount();
        Response<IsTeamMemberResponse> response = RetrofitHelper.getRegularSyncRestInterface()
                .isTeamMember(authModel).execute();
        int code = response.code();
        IsTeamMemberResponse teamMemberResponse = null;
        // Success with a body adds the membership flag and the unsynced count. Otherwise the error
        // body text is added if there is one. The receiver gets the HTTP code in both cases.
        if (response.isSuccessful() && response.body() != null) {
            teamMemberResponse = response.body();
        } else if (response.errorBody() != null){
            bundle.putString("bundle_error_body", response.errorBody().string());
        }
        if (teamMemberResponse != null) {
            bundle.putBoolean("bundle_is_team_member", teamMemberResponse.isTeamMember());
            bundle.putInt("bundle_unsynced_data_count", unsyncedDataCount);
        }

        if (mResultReceiver != null) {
            bundle.putString("bundle_action", mAction);
            mResultReceiver.send(code, bundle);
        }
    }
}
