/*
 * Turns each account and sync request into an intent for SyncIntentService, made of an action
 * string and a bundle of extras. The stored API key is added when one exists, along with one
 * shared ResultReceiver. The receiver's answers run on the main looper and go to every registered
 * listener in the order they were added. generateKeys and updateSubscription do their work here
 * instead: the first stores a log-in's result and derives keys, and the second posts a purchase on
 * a background thread and reports through the event bus. A listener only sees answers that arrive
 * while it is registered.
 */
package com.server.auditor.ssh.client.synchronization;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.encryption.EncryptionHelper;
import com.server.auditor.ssh.client.encryption.callbacks.KeyStoredCallback;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangeEmailModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.RestoreSubscription;
import com.server.auditor.ssh.client.synchronization.api.models.user.User;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserPlanModel;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;
import com.server.auditor.ssh.client.utils.EventBus;

import java.io.IOException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends work to the sync service, one intent action a call, with the stored API key. The
 * service's answers come back on the main thread to the listeners added here.
 */
public class SyncServiceHelper {

    private final Context context;
    /**
     * Copy-on-write, so a listener may add or remove listeners from inside onServiceCallback
     * without a ConcurrentModificationException. The dispatch loop walks the snapshot taken when
     * it began.
     */
    private final List<SyncCallbackResultReceiver> listeners = new CopyOnWriteArrayList<>();
    /**
     * One receiver is parcelled into every intent this helper sends. Its Handler on the main
     * looper makes onReceiveResult run on the UI thread, whichever thread the service answers
     * from.
     */
    private final ResultReceiver resultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Every listener gets every result code; each must tell from the code and bundle which
            // action an answer belongs to.
            for (SyncCallbackResultReceiver listener : listeners) {
                listener.onServiceCallback(resultCode, resultData);
            }
        }
    };

    public SyncServiceHelper(Context context) {
        this.context = context;
    }

    // Whether identities, keys and passwords sync too (a setting).
    public static boolean isIdentitySynced() {
        // Read from the preferences on each call, so a changed setting counts from the next call
        // on; false when the key was never written.
        return TermiusStorage.getInstance().getPreferences().getBoolean("use_sync_keys_and_passwords", false);
    }

    public void addListener(SyncCallbackResultReceiver listener) {
        // Duplicates are found by equals, so a listener added twice is still called once per
        // result, and a single removeListener call drops it.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SyncCallbackResultReceiver listener) {
        listeners.remove(listener);
    }

    /**
     * The credentials go as a parcelable keyed by the model's class name rather than by a bundle_
     * constant.
     */
    public void startExperimentalLogin(UserAuthModel auth) {
        startAction("action_login", authBundle(auth));
    }

    public void startTeamMembershipChecking(UserAuthModel auth) {
        startAction("action_check_team_membership", authBundle(auth));
    }

    /**
     * After a log-in: stores its API key (with the user name, the login) and plan, then makes and
     * stores the keys from the password; once they are stored the user is logged in with sync on.
     */
    public void generateKeys(KeyStoredCallback callback, EncryptionHelper.ErrorCallback errorCallback,
                             Bundle bundle, String login, String passwordHash) {
        // The bundle must hold an ApiKey under bundle_api_key, because setUsername runs on it
        // unchecked. A missing plan only leaves the stored plan type as it was.
        ApiKey apiKey = bundle.getParcelable("bundle_api_key");
        UserPlanModel plan = bundle.getParcelable(UserPlanModel.class.getName());
        TermiusStorage storage = TermiusStorage.getInstance();
        // The login overwrites the key's user name before the key is stored, so later calls attach
        // a key that names this user.
        apiKey.setUsername(login);
        storage.setApiKey(apiKey);
        if (plan != null) {
            storage.setPlanType(plan.getPlanType());
        }
        // The success lambda runs only once the keys are stored. Only then is the account marked
        // logged in, sync turned on and the unauthorized flag cleared. On failure, errorCallback
        // is called with the api key and plan already stored but the user not logged in.
        new EncryptionHelper().generateEncryption(apiKey, passwordHash, () -> {
            storage.setLoggedIn(true);
            storage.setSyncEnabled(true);
            storage.getPreferences().edit().putBoolean("unauthorized_request", false).apply();
            callback.onKeyStored();
        }, errorCallback);
    }

    public void checkUserName(String username) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_username", username);
        startAction("action_check_username", bundle);
    }

    public void registration(User user) {
        startAction("action_registration", userBundle(user));
    }

    public void registrationForTrial(User user, boolean isNeedSendEmail) {
        Bundle bundle = userBundle(user);
        bundle.putBoolean("send_sync_email", isNeedSendEmail);
        startAction("action_registration_for_trial", bundle);
    }

    public void resetPassword(String email) {
        // Only the email is set; every other User field is null.
        startAction("action_reset_password", userBundle(new User(email, null, null, null, null, null, null, null)));
    }

    public void getUserProfile() {
        startAction("action_get_user_profile", new Bundle());
    }

    public void startProfileAndBulkSync() {
        startAction("action_full_profile_bulk_sync", new Bundle());
    }

    /**
     * Sends the local changes; nothing is sent with sync off or nobody logged in.
     */
    public void startFullSync() {
        // Both flags are read at call time. With either one false the call does nothing, and no
        // result reaches the listeners.
        if (TermiusStorage.getInstance().isSyncEnabled() && TermiusStorage.getInstance().isLoggedIn()) {
            startAction("action_full_sync", new Bundle());
        }
    }

    // Whether keys and passwords sync too is the setting the caller has stored.
    public void reloadAllData(boolean isUseSyncKeys) {
        startAction("action_reload_all_data", new Bundle());
    }

    public void putSettings(SASettings settings) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("bundle_sa_settings", settings);
        startAction("action_put_settings", bundle);
    }

    // The first settings of a new account: this device's.
    public void putSettingsFirstly(SASettings settings) {
        putSettings(settings);
    }

    public void requestVerifyEmail() {
        startAction("action_verify_email", new Bundle());
    }

    public void requestChangeEmail(ChangeEmailModel model) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("bundle_user_object", model);
        startAction("action_change_email", bundle);
    }

    public void startExperimentalLogout() {
        startAction("action_logout", new Bundle());
    }

    public void retrieveAllHistory() {
        startAction("action_retrieve_all_history", new Bundle());
    }

    public void regenerateCryptoSpec() {
        startAction("action_regenerate_crypto_specs", new Bundle());
    }

    public void startChangePassword(ChangePasswordModel model) {
        Bundle bundle = new Bundle();
        // The model is sent as a JSON string made by Gson, not as a parcelable, so the receiving
        // side has to parse it back.
        bundle.putString("bundle_change_password_object", new Gson().toJson(model));
        startAction("action_change_password", bundle);
    }

    /**
     * Attaches a store purchase to the account: the server checks it, then the profile is fetched
     * again; the bus hears whether it worked.
     */
    public void updateSubscription(Context caller, String token, String sku) {
        // The key is read on the calling thread before the worker starts. The body carries the
        // package name of this helper's own context.
        ApiKey apiKey = TermiusStorage.getInstance().getApiKey();
        RestoreSubscription body = new RestoreSubscription("android", token, sku, context.getPackageName());
        // The blocking network call runs on a new thread. A missing key, an IOException or a
        // non-2xx answer all count as not restored.
        new Thread(() -> {
            boolean restored;
            try {
                restored = apiKey != null && RetrofitHelper.getAuthSyncRestInterface(apiKey).postSubscription(body).execute().isSuccessful();
            } catch (IOException e) {
                restored = false;
            }
            // Copied into an effectively final local so the lambda posted below can capture it.
            boolean ok = restored;
            // Posted back to the main looper, so getUserProfile starts its service call and the
            // bus events go out from the UI thread. On success the profile is fetched again before
            // the event, so listeners can get the server's new plan in that answer.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (ok) {
                    getUserProfile();
                    EventBus.getInstance().post(new SubscriptionRestoredEvent());
                } else {
                    EventBus.getInstance().post(new SubscriptionNotRestoredEvent("Subscription not restored"));
                }
            });
        }).start();
    }

    private static Bundle authBundle(UserAuthModel auth) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(UserAuthModel.class.getName(), auth);
        return bundle;
    }

    private static Bundle userBundle(User user) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("bundle_user_object", user);
        return bundle;
    }

    private void startAction(String action, Bundle extras) {
        // The key is looked up on every call. An action sent before log-in therefore carries no
        // bundle_api_key extra at all.
        ApiKey apiKey = TermiusStorage.getInstance().getApiKey();
        if (apiKey != null) {
            extras.putParcelable("bundle_api_key", apiKey);
        }
        Intent intent = new Intent(action);
        intent.setClass(context, SyncIntentService.class);
        // The bundle's entries are copied into the intent, then the receiver is added under its
        // own key; every intent carries the same receiver object.
        intent.putExtras(extras);
        intent.putExtra("bundle_result_receiver", resultReceiver);
        // Nothing comes back from this call; the service's answer arrives later through the
        // receiver.
        context.startService(intent);
    }
}
