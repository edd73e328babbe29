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

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.navigation.SplashScreenActivity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.settings.UnsyncedLogoutActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The account screen's jobs against the account server's replacement.
 */
public class AccountScreenTest extends ServerTestBase {

    // Runs the service starts and the main looper until done (the key steps run off the main thread).
    private void drive(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            run();
            Thread.sleep(10);
        }
        assertTrue("not done in time", done.getAsBoolean());
    }

    // The main screen's account item opens the profile.
    private Activity openProfile() {
        SshNavigationDrawerActivity main = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view_bottom)).setSelectedItemId(R.id.settings_nav_item);
        Intent profile = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(UserProfileActivity.class, profile).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsThePlanAndSyncNowUpdatesTheTime() throws Exception {
        signUp("cy@example.com", "pw");
        Activity profile = openProfile();
        drive(() -> text(profile, R.id.premium_title).equals(profile.getString(R.string.premium_subscription_section_title)));
        assertEquals(profile.getString(R.string.not_verified), text(profile, R.id.verifyEmail));
        profile.findViewById(R.id.syncLinLay).performClick();
        drive(() -> text(profile, R.id.syncTimeTextView).startsWith("Last sync"));
    }

    @Test
    public void logoutAsksFirstWithUnsyncedDataThenClearsTheAccount() throws Exception {
        signUp("di@example.com", "pw");
        SAFactory.getInstance().getGroupApiAdapter().postItem(new GroupDBModel("Prod", null, null, null));
        Activity profile = openProfile();
        profile.findViewById(R.id.buttonLogout).performClick();
        assertEquals(UnsyncedLogoutActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        SAFactory.getInstance().getGroupDBAdapter().remove(null);
        profile.findViewById(R.id.buttonLogout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drive(() -> !TermiusStorage.getInstance().isLoggedIn());
        assertEquals(null, TermiusStorage.getInstance().getApiKey());
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changePasswordReEncryptsAndOnlyTheNewPasswordLogsIn() throws Exception {
        signUp("amy@example.com", "old pw");
        Activity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.old_password)).setText("old pw");
        ((EditText) activity.findViewById(R.id.new_password)).setText("Kettle drums at 4 past noon!");
        drive(() -> activity.findViewById(R.id.change_password_button).isEnabled());
        activity.findViewById(R.id.change_password_button).performClick();
        drive(activity::isFinishing);
        assertEquals(401, logIn("amy@example.com", "old pw").code());
        newDevice();
        logInThroughService("amy@example.com", "Kettle drums at 4 past noon!");
    }

    @Test
    public void changePasswordWithoutAnAnswerRestoresTheOldKeys() throws Exception {
        signUp("bo@example.com", "old pw");
        byte[] oldKey = TermiusStorage.getInstance().getCryptoKey().getEncoded();
        String oldSalt = TermiusStorage.getInstance().getSalt();
        AtomicReference<Integer> result = new AtomicReference<>();
        new ChangePasswordPresenter(RuntimeEnvironment.getApplication())
                .startPasswordChange("new pw", "old pw", result::set);
        // History and crypto spec pass; the change itself finds no server.
        drive(() -> answers.stream().anyMatch(a -> "action_regenerate_crypto_specs".equals(a.getString("bundle_action"))));
        drive(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        server.stop();
        drive(() -> result.get() != null);
        assertEquals(-1, (int) result.get());
        assertArrayEquals(oldKey, TermiusStorage.getInstance().getCryptoKey().getEncoded());
        assertEquals(oldSalt, TermiusStorage.getInstance().getSalt());
    }
}
