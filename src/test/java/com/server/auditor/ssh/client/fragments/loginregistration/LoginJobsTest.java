/*
 * Each test opens LoginActivity, or a screen that leads to it, through open, which keeps the
 * controller so closeScreens can pause, stop and destroy it afterwards. Accounts that must already
 * exist are set up with helper().registration and run before the screen opens. Because the jobs
 * answer on other threads, the tests wait with until. It alternates run, ten simulated
 * milliseconds on the main looper and ten real ones, and fails if the condition never holds.
 * Dialogs and texts are found by walking the view tree.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.editor.EditorScreen;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.onboarding.TrialLoginActivity;
import com.server.auditor.ssh.client.synchronization.ServerTestBase;
import com.server.auditor.ssh.client.ui.local.CreateLocalFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The log-in and registration jobs from the onboarding screen, against the account server's
 * replacement.
 */
public class LoginJobsTest extends ServerTestBase {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        // Controllers are closed in the order they were opened.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void logInFromTheLocalTerminalEditor() throws Exception {
        helper().registration(user("ann@example.com", "secret pw"));
        run();
        EditorScreen screen = new EditorScreen();
        screen.open(CreateLocalFragment.newInstance(null));
        // Tapping snippet_editor_layout in the local terminal editor starts onboarding for a
        // result, and open then builds that activity.
        screen.click(R.id.snippet_editor_layout);
        Activity onboarding = open(shadowOf(screen.activity).getNextStartedActivityForResult().intent);
        // Onboarding's log-in button in turn starts LoginActivity for a result.
        onboarding.findViewById(ViewIds.login).performClick();
        Intent login = shadowOf(onboarding).getNextStartedActivityForResult().intent;
        Activity activity = open(login);
        logIn(activity, "ann@example.com", "secret pw");
        until(activity::isFinishing);
        assertTrue(TermiusStorage.getInstance().isLoggedIn());
        // Hands the log-in screen's result back to onboarding as onActivityResult would;
        // onboarding then sets its own result code, here 1, which equals
        // Activity.RESULT_FIRST_USER.
        shadowOf(onboarding).receiveResult(login, shadowOf(activity).getResultCode(), null);
        assertEquals(1, shadowOf(onboarding).getResultCode());
    }

    @Test
    public void logInRefusesAnEmptyEmailAndShowsTheServersError() throws Exception {
        Activity activity = start("sa_action_login");
        logIn(activity, "", "pw");
        // The empty email's error is read at once, with no until, while the unknown account's
        // error below needs the server's answer.
        assertEquals(activity.getString(R.string.enter_email), error(activity, ViewIds.editTextLogin));
        logIn(activity, "nobody@example.com", "pw");
        until(() -> error(activity, ViewIds.editTextLogin) != null);
        assertEquals("Unable to log in with provided credentials.", error(activity, ViewIds.editTextLogin));
    }

    @Test
    public void twoFactorCodeIsAskedAgainUntilRight() throws Exception {
        helper().registration(user("bob@example.com", "pw"));
        run();
        // The server now wants a second-factor code for this account; totp below makes the right
        // one from the same secret.
        server.setTwoFactorSecret("bob@example.com", "JBFHX9CSUMMI2IFV");
        Activity activity = start("sa_action_login");
        logIn(activity, "bob@example.com", "pw");
        until(() -> shownDialog() != null);
        AlertDialog dialog = shownDialog();
        // A wrong code leaves the dialog open and shows an error inside it, which is found by its
        // text.
        enterCode(dialog, "111111");
        until(() -> find(dialog.getWindow().getDecorView(), "The code is wrong."));
        enterCode(dialog, totp("JBFHX9CSUMMI2IFV"));
        until(activity::isFinishing);
        assertTrue(TermiusStorage.getInstance().isLoggedIn());
    }

    @Test
    public void resetPasswordIsConfirmed() throws Exception {
        helper().registration(user("cid@example.com", "pw"));
        run();
        Activity activity = start("sa_action_login");
        type(activity, ViewIds.editTextLogin, "cid@example.com");
        activity.findViewById(ViewIds.buttonForgotPassword).performClick();
        // Forgot password asks for confirmation, and the positive button sends the request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the latest recorded answer is the reset-password one, then checks the toast
        // it led to.
        until(() -> !answers.isEmpty() && "action_reset_password".equals(answers.get(answers.size() - 1).getString("bundle_action")));
        assertEquals(activity.getString(R.string.toast_password_reset_instructions), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerMakesTheAccountAndPutsSettingsOnce() throws Exception {
        Activity activity = start("sa_action_registration");
        logIn(activity, "dan@example.com", "violet tractor umbrella 42");
        until(activity::isFinishing);
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(TermiusStorage.getInstance().isLoggedIn());
        // The server accepts the new credentials with HTTP 200.
        assertEquals(200, logIn("dan@example.com", "violet tractor umbrella 42").code());
        run();
        // After a further run, exactly one put-settings answer is recorded over the whole test.
        assertEquals(1, answers.stream().filter(a -> "action_put_settings".equals(a.getString("bundle_action"))).count());
    }

    @Test
    public void takenEmailSwitchesToLogInWithTheEmail() throws Exception {
        helper().registration(user("eve@example.com", "pw"));
        run();
        LoginActivity activity = (LoginActivity) start("sa_action_registration");
        logIn(activity, "eve@example.com", "violet tractor umbrella 42");
        // A taken email brings up a dialog, and its positive button moves to the log-in form.
        until(() -> shownDialog() != null);
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run();
        assertTrue(fragment(activity) instanceof LoginFragment);
        // The log-in form comes up already filled with the taken email.
        assertEquals("eve@example.com", ((TextView) activity.findViewById(ViewIds.editTextLogin)).getText().toString());
    }

    @Test
    public void breachedCheckAnswersFromTheRangeApi() throws Exception {
        LoginActivity activity = (LoginActivity) start("sa_action_registration");
        // Puts the screen's view model in the createFreeAccount mode, in which the breach check
        // can be asked for.
        new ViewModelProvider(fragment(activity)).get(PasswordStrengthStatusViewModel.class).setPassword("createFreeAccount");
        // A password expected to be found breached shows the warning; one not found shows the
        // other message in the first suggestion line.
        breachCheck(activity, "correct horse battery staple", ViewIds.password_strength_warning, R.string.password_was_breached_message);
        breachCheck(activity, "violet tractor umbrella 42", ViewIds.password_strength_suggestion1, R.string.password_is_not_pwned_message);
    }

    @Test
    public void registrationModeDecidesTheCheckAndTheButton() throws Exception {
        LoginActivity activity = (LoginActivity) start("sa_action_registration");
        PasswordStrengthStatusViewModel mode = new ViewModelProvider(fragment(activity)).get(PasswordStrengthStatusViewModel.class);
        // In baseline mode a strong password shows the strength bar with no warning, and the
        // breach-check button stays hidden.
        mode.setPassword("baseline");
        type(activity, ViewIds.editTextPassword, "violet tractor umbrella 42");
        until(() -> activity.findViewById(ViewIds.password_strength_bar).getVisibility() == View.VISIBLE && text(activity, ViewIds.password_strength_warning).isEmpty());
        assertEquals(View.GONE, activity.findViewById(ViewIds.check_password_hibp_events).getVisibility());
        // In restricted-registration mode the weak abc disables the log-in button.
        mode.setPassword("restricted-registration");
        type(activity, ViewIds.editTextPassword, "abc");
        until(() -> !activity.findViewById(ViewIds.login_button).isEnabled());
    }

    @Test
    public void trialRegistrationReturnsTheCredentialsToTheTrialLogIn() throws Exception {
        Activity activity = start("sa_action_registration_for_trial");
        logIn(activity, "fay@example.com", "violet tractor umbrella 42");
        until(activity::isFinishing);
        // Trial registration finishes with result code 2 and an intent whose extras are handed to
        // TrialLoginActivity, which logs in with them and finishes with 1.
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(2, shadowOf(activity).getResultCode());
        Activity trial = open(new Intent(activity, TrialLoginActivity.class).putExtras(result));
        until(trial::isFinishing);
        assertEquals(1, shadowOf(trial).getResultCode());
        assertTrue(TermiusStorage.getInstance().isLoggedIn());
    }

    @Test
    public void googleSignInAsksForTheEncryptionPasswordOfItsEmail() throws Exception {
        LoginActivity activity = (LoginActivity) start("sa_action_login");
        // The token has three dot-separated parts; the middle one is the URL-safe Base64 of a JSON
        // object naming the email, and the outer two are left as they stand.
        String token = "e30." + Base64.getUrlEncoder().encodeToString("{\"email\":\"gus@example.com\"}".getBytes()) + ".sig";
        GoogleSignInAccount account = GoogleSignInAccount.zaa("1", token, "gus@example.com", null, null, null, null, Long.MAX_VALUE / 2000, "gus", new HashSet<>());
        // Delivers the sign-in result straight to the fragment, as if the sign-in screen had
        // returned it.
        fragment(activity).onActivityResult(555, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        // The email field is filled from the token and disabled while the encryption password is
        // asked for.
        until(() -> !activity.findViewById(ViewIds.editTextLogin).isEnabled());
        assertEquals("gus@example.com", text(activity, ViewIds.editTextLogin));
    }

    private Activity open(Intent intent) {
        // The class comes from the intent's component, so the intent must name one explicitly.
        ActivityController<Activity> controller = Robolectric.buildActivity(
                (Class<Activity>) classOf(intent), intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A missing class fails the test, with no throws clause needed.
            throw new AssertionError(e);
        }
    }

    private Activity start(String action) {
        // The action chooses the job: sa_action_login, sa_action_registration or
        // sa_action_registration_for_trial, as these tests use them.
        return open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LoginActivity.class).setAction(action));
    }

    private void logIn(Activity activity, String email, String password) {
        type(activity, ViewIds.editTextLogin, email);
        type(activity, ViewIds.editTextPassword, password);
        activity.findViewById(ViewIds.login_button).performClick();
        // run moves the job set off by the click forward before the caller checks or waits.
        run();
    }

    // Types a strong password, asks for the check and waits for the answer in the view.
    private void breachCheck(Activity activity, String password, int resultView, int answer) throws Exception {
        type(activity, ViewIds.editTextPassword, password);
        // The check button shows only once the password has been judged, which happens on another
        // thread.
        until(() -> activity.findViewById(ViewIds.check_password_hibp_events).getVisibility() == View.VISIBLE);
        activity.findViewById(ViewIds.check_password_hibp_events).performClick();
        // The progress hides once the answer is in.
        until(() -> activity.findViewById(ViewIds.hibp_checking_progress).getVisibility() == View.GONE);
        assertEquals(activity.getString(answer), text(activity, resultView));
    }

    // The dialog on top, other than the progress.
    private static AlertDialog shownDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when there is no dialog, when the latest one is a ProgressDialog (which is also an
        // AlertDialog), or when it is no longer showing.
        return dialog == null || dialog instanceof ProgressDialog || !dialog.isShowing() ? null : dialog;
    }

    private static void enterCode(AlertDialog dialog, String code) {
        // The code goes into the first EditText of the dialog's view tree.
        EditText field = (EditText) first(dialog.getWindow().getDecorView(), EditText.class);
        field.setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Searches depth first in child order, and returns the view itself when it already has the
     * type.
     */
    private static View first(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean find(View view, String text) {
        // Matches a visible TextView whose text equals this exactly; contentEquals compares the
        // characters whatever CharSequence the view holds.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.getVisibility() == View.VISIBLE) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (find(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static Fragment fragment(LoginActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        // Null when the field shows no error.
        return error == null ? null : error.toString();
    }

    // Runs the service and the main looper until done (the keys and strength come from threads).
    private void until(BooleanSupplier done) throws InterruptedException {
        // Up to 1500 rounds, each of 10 ms on the looper's clock and a 10 ms sleep: up to 15
        // seconds of simulated time, and at least as much real time, before giving up.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            run();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Checks once more after the loop, so a condition met in the last round still passes.
        assertTrue("not reached in time", done.getAsBoolean());
    }
}
