/*
 * Drives the user-profile screens under Robolectric against the test server that ServerTestBase
 * provides. Each test signs up or logs in, opens the profile through the main screen's bottom
 * navigation, clicks views, and passes drive a condition that the asynchronous answers must make
 * true. Dialogs are read back from ShadowAlertDialog, and the two-factor dialog's views by their
 * position. answers holds the service's result bundles, which tests count or search for a given
 * bundle_action. Covered are the plan and sync rows, log-out with and without unsynced data, email
 * verification and change, two-factor on and off, team trial membership, and the password change
 * with its rollback.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.app.changepassword.ChangePasswordActivity;
import com.server.auditor.ssh.client.app.changepassword.ChangePasswordPresenter;
import com.server.auditor.ssh.client.synchronization.ServerTestBase;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.user.RestoreSubscription;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.navigation.SplashScreenActivity;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.navigation.TeamSubscriptionExpiredActivity;
import com.server.auditor.ssh.client.settings.UnsyncedLogoutActivity;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.synchronization.retrofit.CreateTeamTrialRequest;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface;
import com.server.auditor.ssh.client.synchronization.retrofit.TeamMemberInvite;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * The account screen's jobs against the account server's replacement.
 */
public class AccountScreenTest extends ServerTestBase {

    // The main screen's account item opens the profile.
    private Activity openProfile() {
        // setup() takes the main activity through create, start and resume. Robolectric records
        // the activity that the settings item starts instead of launching it, so its intent is
        // read back and given to a second controller.
        SshNavigationDrawerActivity main = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view_bottom)).setSelectedItemId(R.id.settings_nav_item);
        // getNextStartedActivity consumes the recorded intent, so each openProfile call builds its
        // own main activity.
        Intent profile = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(UserProfileActivity.class, profile).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsThePlanAndSyncNowAndReloadRunTheSync() throws Exception {
        // Before any sign-up, the sync row sends the user to onboarding instead of syncing.
        Activity loggedOut = openProfile();
        loggedOut.findViewById(R.id.syncLinLay).performClick();
        assertEquals(OnboardingActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

        // A new account is a trial; the test's own purchase makes it paid.
        RetrofitHelper.getAuthSyncRestInterface(signUp("cy@example.com", "pw"))
                .postSubscription(new RestoreSubscription("android", "tok-cy", "annual_v5_99.00", "test")).execute();
        Activity profile = openProfile();
        // The plan title shows once the profile answer has arrived, and the sync click below waits
        // for that.
        drive(() -> text(profile, R.id.premium_title).equals(profile.getString(R.string.premium_subscription_section_title)));
        assertEquals(profile.getString(R.string.not_verified), text(profile, R.id.verifyEmail));
        // The time of the sync, in the device's zone (the tests' JVM runs in one ahead of UTC).
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        // The time is formatted both before the click and after it, so the check still passes when
        // the minute changes in between.
        String before = "Last sync: " + format.format(new Date());
        profile.findViewById(R.id.syncLinLay).performClick();
        drive(() -> text(profile, R.id.syncTimeTextView).startsWith("Last sync"));
        String shown = text(profile, R.id.syncTimeTextView);
        assertTrue(shown, shown.equals(before) || shown.equals("Last sync: " + format.format(new Date())));
        // The count of answers before the reload, so the wait below only looks at answers that
        // arrive after it.
        int answered = answers.size();
        profile.findViewById(R.id.reloadButton).performClick();
        // The reload asks for confirmation first, and the positive button gives it.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reload ends as a first sync.
        drive(() -> answers.size() > answered && "action_full_sync".equals(answers.get(answers.size() - 1).getString("bundle_action")));
    }

    @Test
    public void logoutAsksFirstWithUnsyncedDataThenClearsTheAccount() throws Exception {
        signUp("di@example.com", "pw");
        // A group posted locally after sign-up leaves unsynced data, so the log-out click opens
        // the unsynced screen instead of a dialog.
        SAFactory.getInstance().getGroupApiAdapter().postItem(new GroupDBModel("Prod", null, null, null));
        Activity profile = openProfile();
        profile.findViewById(R.id.buttonLogout).performClick();
        assertEquals(UnsyncedLogoutActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        // After the group adapter's remove(null), the second click gets a plain alert dialog
        // instead of the unsynced screen.
        SAFactory.getInstance().getGroupDBAdapter().remove(null);
        profile.findViewById(R.id.buttonLogout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The log-out ends asynchronously. Afterwards both the api key and the personal public key
        // are cleared, and the splash screen has been started.
        drive(() -> !TermiusStorage.getInstance().isLoggedIn());
        assertEquals(null, TermiusStorage.getInstance().getApiKey());
        assertEquals(null, TermiusStorage.getInstance().getPersonalPublicKey());
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logOutAnywayAlsoLogsOutOnTheServer() throws Exception {
        // The key is kept so it can be tried against the server after the log-out.
        ApiKey key = signUp("al@example.com", "pw");
        SAFactory.getInstance().getGroupApiAdapter().postItem(new GroupDBModel("Prod", null, null, null));
        Activity profile = openProfile();
        profile.findViewById(R.id.buttonLogout).performClick();
        // The unsynced screen is built from the intent the profile started, and its log-out button
        // is pressed.
        Robolectric.buildActivity(UnsyncedLogoutActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get()
                .findViewById(R.id.unsynced_logout_button).performClick();
        run();
        // The server log out is sent in the background: the old key is refused once it arrives.
        int code = 0;
        // Up to 100 tries, 20 ms apart, which is about two seconds, stopping at the first 401.
        for (int i = 0; i < 100 && code != 401; i++) {
            Thread.sleep(20);
            code = RetrofitHelper.getAuthSyncRestInterface(key).getAccountProfile().execute().code();
        }
        assertEquals(401, code);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    // The two-factor dialog's views: the set-up text, then the code.
    private static TextView twoFactorView(int index) {
        // The custom view's first child is a layout whose children by index are the set-up text,
        // the code field and the error text; index 2 is read for the error.
        return (TextView) ((ViewGroup) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(index);
    }

    private void enterTwoFactorCode(String code) {
        twoFactorView(1).setText(code);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    // A wrong code shows the server's error and lets the user try again.
    private void enterWrongTwoFactorCode() throws InterruptedException {
        enterTwoFactorCode("000000");
        // Waits for the positive button to be enabled again before the error text is read.
        drive(() -> dialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertEquals("The code is wrong.", twoFactorView(2).getText().toString());
    }

    private void changeEmail(String email, String password) throws InterruptedException {
        // The dialog can appear after the click returns, so the wait checks that it exists, is
        // showing and holds the email field before anything is typed.
        drive(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.emailEditTextDialog) != null);
        ((EditText) dialog().findViewById(R.id.emailEditTextDialog)).setText(email);
        ((EditText) dialog().findViewById(R.id.passwordEditTextDialog)).setText(password);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void emailIsVerifiedAndChangedWithThePasswordAndTheTwoFactorCode() throws Exception {
        signUp("ed@example.com", "pw");
        // The server is given a fixed two-factor secret for the account, so totp can compute codes
        // it accepts.
        server.setTwoFactorSecret("ed@example.com", "JBFHX9CSUMMI2IFV");
        Activity profile = openProfile();
        profile.findViewById(R.id.verifyEmailLayout).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This waits only for the service's answer to the verify action; the confirmed flag is
        // read after a fresh profile fetch.
        drive(() -> answers.stream().anyMatch(a -> "action_verify_email".equals(a.getString("bundle_action"))));
        helper().getUserProfile();
        drive(TermiusStorage.getInstance()::isEmailConfirmed);

        profile.findViewById(R.id.buttonChangeUsername).performClick();
        // A wrong password first: the error lands on the dialog's password field and the dialog
        // stays open.
        changeEmail("ed2@example.com", "wrong");
        drive(() -> "The password is wrong.".equals(String.valueOf(((EditText) dialog().findViewById(R.id.passwordEditTextDialog)).getError())));
        changeEmail("ed2@example.com", "pw");
        // Once the password is accepted, the latest dialog no longer holds the email field,
        // because the two-factor dialog has replaced it.
        drive(() -> dialog().findViewById(R.id.emailEditTextDialog) == null);
        enterWrongTwoFactorCode();
        enterTwoFactorCode(totp("JBFHX9CSUMMI2IFV"));
        // The stored key's user name follows the new email once the code is accepted. The new
        // address's log-in then answers 487, the same code as in the two-factor test.
        drive(() -> "ed2@example.com".equals(TermiusStorage.getInstance().getApiKey().getUsername()));
        assertEquals(487, logIn("ed2@example.com", "pw").code());
    }

    @Test
    public void twoFactorIsTurnedOnAndOffFromTheProfile() throws Exception {
        signUp("fay@example.com", "pw");
        Activity profile = openProfile();
        profile.findViewById(R.id.user_2fa_layout_item).performClick();
        // The set-up text ends with the secret after "secret=", and the regex strips everything up
        // to and including that marker.
        drive(() -> dialog() != null && twoFactorView(0).getText().toString().contains("secret="));
        String secret = twoFactorView(0).getText().toString().replaceAll(".*secret=", "");
        enterWrongTwoFactorCode();
        enterTwoFactorCode(totp(secret));
        drive(() -> !dialog().isShowing());
        // With two-factor on, the log-in answers 487 instead of 200. The same item turns it off
        // again with a fresh code, after which 200 comes back.
        assertEquals(487, logIn("fay@example.com", "pw").code());
        profile.findViewById(R.id.user_2fa_layout_item).performClick();
        enterTwoFactorCode(totp(secret));
        drive(() -> !dialog().isShowing());
        assertEquals(200, logIn("fay@example.com", "pw").code());
    }

    // The owner's team trial invites the member, who then signs up on a new device.
    private void joinTeamTrial(String owner, String member) throws Exception {
        SyncRestInterface rest = RetrofitHelper.getAuthSyncRestInterface(signUp(owner, "pw"));
        // postCreateTeamForTrial is a suspend function, so Java runs it in runBlocking and passes
        // the continuation explicitly.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> rest.postCreateTeamForTrial(
                new CreateTeamTrialRequest("Ops", Collections.singletonList(new TeamMemberInvite(member))), c));
        newDevice();
        signUp(member, "pw");
    }

    @Test
    public void aMemberOfAnEndedTeamTrialIsSentToTheTeamsExpiredScreen() throws Exception {
        joinTeamTrial("own@example.com", "mel@example.com");
        // Both the owner's and the member's periods are ended.
        server.endPeriod("own@example.com");
        server.endPeriod("mel@example.com");
        Activity profile = openProfile();
        // The team's expired screen replaces the profile.
        drive(profile::isFinishing);
        List<String> started = new ArrayList<>();
        // Every started intent is drained, since the expired screen need not be the first one
        // started.
        for (Intent next; (next = shadowOf(profile).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(TeamSubscriptionExpiredActivity.class.getName()));
    }

    @Test
    public void aTeamMemberSeesTheTeamsPublicKeysAndOpensAFingerprint() throws Exception {
        joinTeamTrial("owner@example.com", "mo@example.com");
        Activity profile = openProfile();
        drive(() -> profile.findViewById(R.id.manager_of_team_info).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.manager_of_team_info).performClick();
        // Waits until both rows of the key list are laid out before they are clicked by position.
        drive(() -> profile.findViewById(R.id.keys_recycler) != null
                && ((RecyclerView) profile.findViewById(R.id.keys_recycler)).getChildCount() == 2);
        // Another member's row opens no confirmation of the user's own key; the user's own row does.
        ((RecyclerView) profile.findViewById(R.id.keys_recycler)).getChildAt(0).performClick();
        run();
        assertEquals(null, profile.findViewById(R.id.fingerprint_text_view));
        ((RecyclerView) profile.findViewById(R.id.keys_recycler)).getChildAt(1).performClick();
        drive(() -> profile.findViewById(R.id.fingerprint_text_view) != null);
        assertEquals(44, text(profile, R.id.fingerprint_text_view).length());
    }

    @Test
    public void changePasswordReEncryptsAndOnlyTheNewPasswordLogsIn() throws Exception {
        signUp("amy@example.com", "old pw");
        // The screen is built directly, not reached through the profile.
        Activity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.old_password)).setText("old pw");
        ((EditText) activity.findViewById(R.id.new_password)).setText("Kettle drums at 4 past noon!");
        // The button is enabled only once the fields pass their check, so the click waits for it.
        drive(() -> activity.findViewById(R.id.change_password_button).isEnabled());
        activity.findViewById(R.id.change_password_button).performClick();
        drive(activity::isFinishing);
        // No two-factor dialog is left over the screen.
        assertTrue(dialog() == null || !dialog().isShowing());
        // The old password is now refused with 401. A fresh device then logs in with the new
        // password, which needs the keys re-encrypted under it.
        assertEquals(401, logIn("amy@example.com", "old pw").code());
        newDevice();
        logInThroughService("amy@example.com", "Kettle drums at 4 past noon!");
    }

    @Test
    public void changePasswordWithoutAnAnswerRestoresTheOldKeys() throws Exception {
        signUp("bo@example.com", "old pw");
        // The key bytes and salt are copied before the change so they can be compared after the
        // rollback.
        byte[] oldKey = TermiusStorage.getInstance().getCryptoKey().getEncoded();
        String oldSalt = TermiusStorage.getInstance().getSalt();
        AtomicReference<Integer> result = new AtomicReference<>();
        // The presenter is called directly. Its callback stores the result code in an
        // AtomicReference, which the test thread then reads.
        new ChangePasswordPresenter(RuntimeEnvironment.getApplication())
                .startPasswordChange("new pw", "old pw", result::set);
        // History and crypto spec pass; the change itself finds no server.
        drive(() -> answers.stream().anyMatch(a -> "action_regenerate_crypto_specs".equals(a.getString("bundle_action"))));
        // Waits until the next service call has been started, then stops the server so the
        // password change request itself gets no answer.
        drive(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        server.stop();
        drive(() -> result.get() != null);
        // A failed change gives the callback -1, and the crypto key and salt equal the ones copied
        // before it.
        assertEquals(-1, (int) result.get());
        assertArrayEquals(oldKey, TermiusStorage.getInstance().getCryptoKey().getEncoded());
        assertEquals(oldSalt, TermiusStorage.getInstance().getSalt());
    }
}
