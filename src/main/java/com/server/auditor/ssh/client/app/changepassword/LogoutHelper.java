/*
 * Signs the user out in three variants that share one teardown: disconnect all sessions, call
 * remove(null) on the synced-data adapters, reset the SAFactory singleton, null the stored account
 * keys and sync state, rewrite key-value secrets, sign out of Firebase Auth and strip account
 * preferences. logout ends with a connections broadcast, logoutWithoutNavigation ends by sending
 * analytics events, and logoutAndRestart does both and then opens the splash screen.
 * logoutAndRestart alone returns early when there is no session, and its preference edit removes
 * one key the other two keep.
 */
package com.server.auditor.ssh.client.app.changepassword;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmenex.termius.libtermius.wrappers.SessionManager;
import com.google.firebase.auth.FirebaseAuth;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.encryption.HexEncoder;
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;
import com.server.auditor.ssh.client.navigation.SplashScreenActivity;
import com.server.auditor.ssh.client.pincode.PinCodeHelper;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

import kotlin.text.Charsets;

/**
 * Holds only static methods; each public method spells out the full teardown itself, so a step
 * added to one has to be added to the other two by hand.
 */
public final class LogoutHelper {
    public static void logout(Context context) {
        SessionManager.getInstance().disconnectAllSessions();
        // These clears go through adapters of the current SAFactory instance, so they must run
        // before resetState.
        clearConnectionsCache(context);
        clearSshKeysCache(context);
        clearSnippetsAndPortKnocking();
        clearTagsAndGroups();
        clearKnownHosts();
        // Comes after every adapter call above, all of which use the factory being reset here.
        resetState();
        TermiusStorage.getInstance().setSyncEnabled(false);
        TermiusStorage.getInstance().setLoggedIn(false);
        TermiusStorage.getInstance().setApiKey(null);
        TermiusStorage.getInstance().setEncryptionKey(null);
        // The salts go with the API key.
        TermiusStorage.getInstance().setPersonalPrivateKey(null);
        TermiusStorage.getInstance().setEncryptedPersonalPrivateKey(null);
        TermiusStorage.getInstance().setHmacKey(null);
        TermiusStorage.getInstance().setSyncToken(null);
        TermiusStorage.getInstance().clearSyncData();
        // Runs after the TermiusStorage setters and leaves behind the markers that
        // ScreenLockChecker reads as disabled.
        clearStoredSecrets();
        FirebaseAuth.getInstance().signOut();

        // apply() commits to memory at once and writes to disk in the background; the widget and
        // lock-pattern flags are set to false rather than removed.
        TermiusStorage.getInstance().getPreferences()
                .edit()
                .remove("last_sync_datetime")
                .remove("sync_in_progress")
                .remove("SA_SERV_TIME")
                .remove("key_account_now")
                .remove("key_account_user_type")
                .remove("key_user_account_period_from")
                .remove("key_user_account_period_until")
                .remove("TermiusStorage.TrialValidUntil")
                .remove("unauthorized_request")
                .remove("key_is_team_owner")
                .remove("key_is_user_profile_received")
                .remove("IS_TRIAL_PROMO_SHOWED")
                .remove("expired_screen_type")
                .remove("authorized_feature_show_create_team_promo")
                .remove("is_need_resend_fcm_push_token")
                .remove("Last Synced Time for bulk")
                .remove("LastOpenedFragment")
                .remove("key_current_plan_type")
                .putBoolean("is_widget_enabled", false)
                .putBoolean("use_lock_pattern", false)
                .remove("user_profile_user_id")
                .remove("feature_toggle_encryption_schema")
                .remove("pin_code_time")
                .apply();

        TermiusStorage.getInstance().setProMode(false);

        // Sent through the context as a normal broadcast, unlike the in-process broadcasts sent by
        // the cache clears.
        context.sendBroadcast(new Intent("action_send_connections"));
    }

    /**
     * Entries are addressed by their stored hex key strings; the pin-screen and lock-code entries
     * are given the exact values ScreenLockChecker compares against, so both locks report disabled
     * after logout.
     */
    private static void clearStoredSecrets() {
        KeyValueStorage storage = TermiusStorage.getInstance().getKeyValueStorage();

        storage.remove("72656D6F74655F7365637265745F6B6579");
        storage.remove("72656D6F74655F686D61635F7365637265745F6B6579");

        storage.remove("6170695F617574686F72697A6174696F6E");
        storage.remove("6170695F757365726E616D65");
        storage.remove("6170695F73616C74");
        storage.remove("6170695F686D61635F73616C74");

        // Uses hexEncodeSecret while the lock code below uses hexEncode; ScreenLockChecker builds
        // each marker the same way, so each encoder must stay paired with its checker.
        storage.write("70696E5F73637265656E5F696E74656E745F636F6465",
                HexEncoder.hexEncodeSecret("disabled_pin_code").getBytes(Charsets.UTF_8));
        storage.write("70696E5F73637265656E5F6C6F636B5F636F6465",
                HexEncoder.hexEncode("disabled_lock_pattern").getBytes(Charsets.UTF_8));
        // Stores the current time in milliseconds as decimal text.
        storage.write("6170705F756E6C6F636B5F74696D65",
                String.valueOf(System.currentTimeMillis()).getBytes(Charsets.UTF_8));
        storage.write("70696E5F636F64655F74696D65", "5".getBytes(Charsets.UTF_8));
        // The value is built from the false flag and the entry's own key string, so the key
        // appears twice; the next write follows the same pattern.
        storage.write("6170705F6C6F636B6564",
                PinCodeHelper.buildPinValue(false, "6170705F6C6F636B6564").getBytes(Charsets.UTF_8));
        storage.write("7573655F746F7563685F6964",
                PinCodeHelper.buildPinValue(false, "7573655F746F7563685F6964").getBytes(Charsets.UTF_8));

        storage.remove("6177735F6163636573735F6B6579");
        storage.remove("6177735F7365637265745F6B6579");
        storage.remove("6177735F73335F6275636B65745F6E616D65");
        storage.remove("6177735F73335F726567696F6E5F6E616D65");

        storage.remove("66636D5F707573685F746F6B656E");

        storage.remove("706572736F6E616C5F72656D6F74655F656E6372797074696F6E5F6B6579");
        storage.remove("706572736F6E616C5F707269766174655F6B6579");
        storage.remove("706572736F6E616C5F7075626C69635F6B6579");
        storage.remove("706572736F6E616C5F7075626C69635F6B65795F656E63727970746564");
        storage.remove("7465616D5F72656D6F74655F656E6372797074696F6E5F6B6579");
        storage.remove("7465616D5F6F776E65725F7075626C69635F6B6579");
        storage.remove("7465616D5F696E666F5F6E616D65");
        storage.remove("7465616D5F696E666F5F6F776E6572");
    }

    public static void logoutAndRestart(Context context) {
        // Does nothing only when the user is logged out and no API key is stored; either one is
        // enough to run the teardown.
        if (!TermiusStorage.getInstance().isLoggedIn() &&
                TermiusStorage.getInstance().getApiKey() == null) {
            return;
        }

        SessionManager.getInstance().disconnectAllSessions();
        clearConnectionsCache(context);
        clearSshKeysCache(context);
        clearSnippetsAndPortKnocking();
        clearTagsAndGroups();
        clearKnownHosts();
        resetState();
        TermiusStorage.getInstance().setSyncEnabled(false);
        TermiusStorage.getInstance().setLoggedIn(false);
        TermiusStorage.getInstance().setApiKey(null);
        TermiusStorage.getInstance().setEncryptionKey(null);
        // The salts go with the API key.
        TermiusStorage.getInstance().setPersonalPrivateKey(null);
        TermiusStorage.getInstance().setEncryptedPersonalPrivateKey(null);
        TermiusStorage.getInstance().setHmacKey(null);
        TermiusStorage.getInstance().setSyncToken(null);
        TermiusStorage.getInstance().clearSyncData();
        clearStoredSecrets();
        FirebaseAuth.getInstance().signOut();

        TermiusStorage.getInstance().getPreferences()
                .edit()
                .remove("last_sync_datetime")
                .remove("sync_in_progress")
                .remove("SA_SERV_TIME")
                .remove("key_account_now")
                .remove("key_account_user_type")
                .remove("key_user_account_period_from")
                .remove("key_user_account_period_until")
                .remove("TermiusStorage.TrialValidUntil")
                .remove("unauthorized_request")
                .remove("key_is_team_owner")
                .remove("Last Synced Time for bulk")
                .remove("key_is_user_profile_received")
                .remove("IS_TRIAL_PROMO_SHOWED")
                .remove("expired_screen_type")
                .remove("authorized_feature_show_create_team_promo")
                .remove("key_pro_shortcuts_promoted_v2.5.5")
                .remove("LastOpenedFragment")
                .remove("key_current_plan_type")
                .remove("is_need_resend_fcm_push_token")
                .putBoolean("is_widget_enabled", false)
                .putBoolean("use_lock_pattern", false)
                .remove("user_profile_user_id")
                .remove("feature_toggle_encryption_schema")
                .remove("pin_code_time")
                .apply();

        TermiusStorage.getInstance().setProMode(false);


        context.sendBroadcast(new Intent("action_send_connections"));
        // FLAG_ACTIVITY_CLEAR_TOP removes activities above the splash screen if it is already in
        // the task; NEW_TASK is added for non-Activity contexts, which Android needs to start an
        // activity outside an activity.
        Intent i = new Intent(context, SplashScreenActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The calling activity is finished before the splash screen starts; an Activity that is
        // not an AppCompatActivity stays open.
        if (context instanceof AppCompatActivity) {
            ((AppCompatActivity)context).finish();
        }
        context.startActivity(i);
        // Analytics events are sent after the splash screen start has been requested.
        AnalyticsTracker.getInstance().sendEvents();
    }

    /**
     * Each clear helper passes null to an adapter's remove and reaches the database only through
     * SAFactory.
     */
    private static void clearSnippetsAndPortKnocking() {
        SAFactory.getInstance().getSnippetDBAdapter().remove(null);
        SAFactory.getInstance().getPortKnockingDBAdapter().remove(null);
    }

    /**
     * Only the tag adapter is called here; groups are handled in clearConnectionsCache.
     */
    private static void clearTagsAndGroups() {
        SAFactory.getInstance().getTagDBAdapter().remove(null);
    }

    private static void clearConnectionsCache(Context context) {
        SAFactory.getInstance().getPortForwardingDBAdapter().remove(null);
        SAFactory.getInstance().getGroupDBAdapter().remove(null);
        SAFactory.getInstance().getHostDBAdapter().remove(null);
        SAFactory.getInstance().getLastConnectionDBAdapter().remove(null);
        SAFactory.getInstance().getIdentityDBAdapter().remove(null);
        SAFactory.getInstance().getProxyDBAdapter().remove(null);

        // LocalBroadcastManager delivers only inside this process, to receivers registered for
        // this action string; the SSH-key clear below does the same with its own action.
        Intent intent = new Intent("com.valmenex.gloria.SA_REFRESH_CONNECTIONS");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static void clearSshKeysCache(Context context) {
        SAFactory.getInstance().getSshKeyDBAdapter().remove(null);
        Intent intent = new Intent("com.valmenex.gloria.SA_REFRESH_SSH_KEYS");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static void clearKnownHosts() {
        SAFactory.getInstance().getKnownHostsDBAdapter().remove(null);
    }

    /**
     * The same teardown with no logged-in guard, no connections broadcast and no navigation; it
     * ends by sending analytics events.
     */
    public static void logoutWithoutNavigation(Context context) {
        SessionManager.getInstance().disconnectAllSessions();
        clearConnectionsCache(context);
        clearSshKeysCache(context);
        clearSnippetsAndPortKnocking();
        clearTagsAndGroups();
        clearKnownHosts();
        resetState();
        TermiusStorage.getInstance().setSyncEnabled(false);
        TermiusStorage.getInstance().setLoggedIn(false);
        TermiusStorage.getInstance().setApiKey(null);
        TermiusStorage.getInstance().setEncryptionKey(null);
        // The salts go with the API key.
        TermiusStorage.getInstance().setPersonalPrivateKey(null);
        TermiusStorage.getInstance().setEncryptedPersonalPrivateKey(null);
        TermiusStorage.getInstance().setHmacKey(null);
        TermiusStorage.getInstance().setSyncToken(null);
        TermiusStorage.getInstance().clearSyncData();
        clearStoredSecrets();
        FirebaseAuth.getInstance().signOut();

        TermiusStorage.getInstance().getPreferences()
                .edit()
                .remove("last_sync_datetime")
                .remove("sync_in_progress")
                .remove("SA_SERV_TIME")
                .remove("key_account_now")
                .remove("key_account_user_type")
                .remove("key_user_account_period_from")
                .remove("key_user_account_period_until")
                .remove("TermiusStorage.TrialValidUntil")
                .remove("unauthorized_request")
                .remove("key_is_team_owner")
                .remove("Last Synced Time for bulk")
                .remove("key_is_user_profile_received")
                .remove("IS_TRIAL_PROMO_SHOWED")
                .remove("expired_screen_type")
                .remove("authorized_feature_show_create_team_promo")
                .remove("LastOpenedFragment")
                .remove("key_current_plan_type")
                .remove("is_need_resend_fcm_push_token")
                .putBoolean("is_widget_enabled", false)
                .putBoolean("use_lock_pattern", false)
                .remove("user_profile_user_id")
                .remove("feature_toggle_encryption_schema")
                .remove("pin_code_time")
                .apply();

        TermiusStorage.getInstance().setProMode(false);

        AnalyticsTracker.getInstance().sendEvents();
    }

    /**
     * Callers run this after all adapter-based clears so those calls use the instance being reset.
     */
    private static void resetState() {
        SAFactory.resetInstance();
    }
}
