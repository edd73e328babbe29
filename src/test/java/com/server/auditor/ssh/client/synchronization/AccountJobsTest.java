/*
 * Exercises the account jobs of the sync service against the test account server from
 * ServerTestBase: sign-up and log-in, wrong passwords, taken names, trial accounts, the user
 * profile, teams, settings and device activation. Each job is queued through the sync helper or
 * start(), carried out by run(), and checked through its answer bundle, the stored account state
 * or the server's own records.
 */
package com.server.auditor.ssh.client.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.editor.EditorScreen;
import com.server.auditor.ssh.client.synchronization.retrofit.CreateTeamTrialRequest;
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface;
import com.server.auditor.ssh.client.ui.group.EditGroupFragment;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

public class AccountJobsTest extends ServerTestBase {

    @Test
    public void registeredUserLogsInAndGetsKeyPlanAndKeys() throws Exception {
        helper().checkUserName("ann@example.com");
        // checkUserName answers true for a name not yet registered; the same call answers false
        // after registration in the taken-name test.
        assertTrue(run().getBoolean("bundle_result"));
        // signUp registers, logs in through the service and makes the keys, so everything checked
        // below is what the app stores after a full sign-up.
        signUp("ann@example.com", "secret one");
        TermiusStorage storage = TermiusStorage.getInstance();
        assertEquals("ann@example.com", storage.getApiKey().getUsername());
        assertEquals("Trial", storage.getPreferences().getString("plan_type", null));
        assertNotNull(storage.getPersonalPrivateKey());
        assertTrue(storage.isEncryptionEnabled());
        assertTrue(storage.isLoggedIn());
    }

    @Test
    public void wrongPasswordComesBackAsTheServersError() throws Exception {
        helper().registration(user("bob@example.com", "right"));
        // Here run() only carries out the registration; its answer is not needed.
        run();
        // Logging in with the hash of another password must reach the server and bring back its
        // 401 and its error body.
        helper().startExperimentalLogin(new UserAuthModel("bob@example.com", hash("wrong")));
        Bundle answer = run();
        assertEquals(401, answer.getInt("result_code"));
        assertTrue(answer.getString("bundle_error_body").contains("Unable to log in"));
    }

    @Test
    public void takenNameComesBackAsTheUsernameError() throws Exception {
        helper().registration(user("dan@example.com", "pw"));
        run();
        // The second registration of the same name is answered with 400 and the server's message
        // in bundle_result_message.
        helper().registration(user("dan@example.com", "pw"));
        Bundle again = run();
        assertEquals(400, again.getInt("result_code"));
        assertEquals("A user with that email already exists.", again.getString("bundle_result_message"));
        helper().checkUserName("dan@example.com");
        // The default is true, so a missing result fails instead of passing.
        assertFalse(run().getBoolean("bundle_result", true));
    }

    @Test
    public void trialRegistrationMakesATrialAccount() throws Exception {
        helper().registrationForTrial(user("eve@example.com", "pw"), true);
        // 201 means the account was created; the plan is then read by logging in directly over
        // REST, without the service.
        assertEquals(201, run().getInt("result_code"));
        assertEquals("Trial", logIn("eve@example.com", "pw").body().getUserPlanModel().getPlanType());
    }

    @Test
    public void profileStoresPlanPeriodAndFlags() throws Exception {
        signUp("gus@example.com", "pw");
        // The profile job must store pro mode, the account type, the period end and a "success"
        // sync status.
        helper().getUserProfile();
        run();
        TermiusStorage storage = TermiusStorage.getInstance();
        assertTrue(storage.isProMode());
        assertEquals("Trial", storage.getPreferences().getString("key_account_user_type", null));
        assertNotNull(storage.getPreferences().getString("key_user_account_period_until", null));
        assertEquals("success", storage.getSyncStatus().get());
    }

    @Test
    public void onlyTheOwnerOfATeamTheServerKnowsSeesTheShareBox() throws Exception {
        // The API key from signUp authorises a direct REST client for the team call, which the
        // service does not make.
        SyncRestInterface rest = RetrofitHelper.getAuthSyncRestInterface(signUp("ida@example.com", "pw"));
        long group = SAFactory.getInstance().getGroupApiAdapter().postItem(new GroupDBModel("Prod", null, null, null));
        helper().getUserProfile();
        run();
        // Before a team exists, the profile leaves the user as a non-owner.
        assertFalse(AppPreferences.getInstance().isCurrentUserOwner());

        // runBlocking drives the suspending REST call with c as its continuation, so the team
        // exists before the next profile fetch.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> rest.postCreateTeamForTrial(
                new CreateTeamTrialRequest("Ops", Collections.emptyList()), c));
        helper().getUserProfile();
        run();
        // The second profile fetch must now make the user an owner: the share box in the group
        // editor shows, and sharing is allowed.
        assertEquals(View.VISIBLE, shareBox(group));
        assertTrue(TermiusStorage.getInstance().isSharingAllowed());
    }

    private static int shareBox(long group) {
        // Opens the group editor for the id and reads the share layout's visibility.
        EditorScreen screen = new EditorScreen();
        screen.open(EditGroupFragment.newInstance(group));
        return screen.activity.findViewById(R.id.sharing_layout).getVisibility();
    }

    @Test
    public void settingsGoUpAndComeBack() throws Exception {
        signUp("hank@example.com", "pw");
        TermiusStorage.getInstance().getPreferences().edit().putString("terminal_style_setting", "dark").commit();
        // SASettings is built from the app's current state, so it carries "dark" up; 204 means the
        // server took it.
        helper().putSettings(new SASettings(RuntimeEnvironment.getApplication()));
        assertEquals(204, run().getInt("result_code"));
        // Removing the local value before fetching the profile shows that "dark" comes back from
        // the server.
        TermiusStorage.getInstance().getPreferences().edit().remove("terminal_style_setting").commit();
        helper().getUserProfile();
        run();
        assertEquals("dark", TermiusStorage.getInstance().getPreferences().getString("terminal_style_setting", null));
    }

    @Test
    public void thisDeviceIsDeactivatedAndActivated() throws Exception {
        signUp("ivo@example.com", "pw");
        // A fixed ANDROID_ID gives the device the known id "device-1", which is then looked up on
        // the server.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1");
        // Deactivate runs first and activate second, so the server's is_active flag must read
        // false after the first step and true after the second.
        for (String action : new String[]{"action_deactivate_current_mobile_device", "action_activate_current_mobile_device"}) {
            // start() adds the API key and a result receiver; the action needs no other extras.
            start(action, new Bundle());
            run();
            // answer(action) picks the answer to this action, not merely the latest answer.
            assertEquals(204, answer(action).getInt("result_code"));
            assertEquals(action.startsWith("action_activate"),
                    server.account("ivo@example.com").device("device-1").get("is_active").getAsBoolean());
        }
    }
}
