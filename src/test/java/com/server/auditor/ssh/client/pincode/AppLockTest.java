/*
 * Checks the PIN lock end to end with a SHA-256 PIN hash stored in preferences. Opening a screen
 * asks for the PIN with the enter action; a wrong PIN keeps the lock screen up, and the right one
 * closes it. The password reveal button in the host editor asks again with the confirm action and
 * shows the password only after an OK result. Each test removes the stored PIN afterwards.
 */
package com.server.auditor.ssh.client.pincode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.app.changepassword.LogoutHelper;
import com.server.auditor.ssh.client.editor.EditorScreen;
import com.server.auditor.ssh.client.encryption.EncryptionUtil;
import com.server.auditor.ssh.client.ui.host.CreateHostFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    @After
    public void forgetPin() {
        // commit() writes synchronously, so the PIN is gone before the next test reads the
        // preferences.
        TermiusStorage.getInstance().getPreferences().edit().remove("pin_code").commit();
    }

    // Enters the pin on the lock screen the intent opens; returns the screen.
    private static Activity enter(Intent intent, String pin) {
        // A fresh lock screen is built per call, so a refused attempt leaves no state behind, and
        // several attempts can reuse the same intent.
        Activity screen = Robolectric.buildActivity(PinScreenActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.pin)).setText(pin);
        screen.findViewById(R.id.unlock_button).performClick();
        return screen;
    }

    @Test
    public void withAPinStoredTheAppAndTheRevealButtonAskForIt() {
        // Stores the SHA-256 of "1234"; below, entering "1234" unlocks and "0000" does not.
        TermiusStorage.getInstance().getPreferences().edit().putString("pin_code", EncryptionUtil.getSHA256("1234")).commit();
        EditorScreen screen = new EditorScreen();
        // Opening the editor while a PIN is stored starts the lock screen; the started intent is
        // reused for both attempts.
        Intent lock = shadowOf(screen.activity.getApplication()).getNextStartedActivity();
        assertEquals("pin_screen_action_enter", lock.getAction());
        Activity refused = enter(lock, "0000");
        assertFalse(refused.isFinishing());
        assertEquals(refused.getString(R.string.pin_wrong), ((TextView) refused.findViewById(R.id.textInPinScreen)).getText().toString());
        assertTrue(enter(lock, "1234").isFinishing());

        screen.open(CreateHostFragment.newInstance(null));
        screen.type(R.id.ssh_password_edit_text, "secret");
        screen.activity.findViewById(R.id.expandable_ssh).findViewById(R.id.pass_lock_button).performClick();
        ShadowActivity.IntentForResult confirm = shadowOf(screen.activity).getNextStartedActivityForResult();
        assertEquals("pin_screen_action_confirm", confirm.intent.getAction());
        assertEquals(Activity.RESULT_OK, shadowOf(enter(confirm.intent, "1234")).getResultCode());
        // The lock screen and the editor are separate activities here, so the OK result is fed
        // back to the editor by hand; only then does the editor react.
        shadowOf(screen.activity).receiveResult(confirm.intent, Activity.RESULT_OK, null);
        // A null transformation method means the password field shows plain text, so the reveal
        // went through.
        assertNull(((EditText) screen.activity.findViewById(R.id.ssh_password_edit_text)).getTransformationMethod());
    }

    @Test
    public void afterALogOutTheRevealButtonStillAsksForAPinSetLater() {
        // Logging out first checks that the reveal button reads the PIN set afterwards, not state
        // left over from before the log-out.
        LogoutHelper.logoutWithoutNavigation(RuntimeEnvironment.getApplication());
        TermiusStorage.getInstance().getPreferences().edit().putString("pin_code", EncryptionUtil.getSHA256("1234")).commit();
        EditorScreen screen = new EditorScreen();
        // The entering lock screen must be passed before the editor can be used.
        enter(shadowOf(screen.activity.getApplication()).getNextStartedActivity(), "1234");
        screen.open(CreateHostFragment.newInstance(null));
        screen.activity.findViewById(R.id.expandable_ssh).findViewById(R.id.pass_lock_button).performClick();
        assertEquals("pin_screen_action_confirm", shadowOf(screen.activity).getNextStartedActivityForResult().intent.getAction());
    }
}
