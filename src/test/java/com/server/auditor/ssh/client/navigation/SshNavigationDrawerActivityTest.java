/*
 * Exercises the main screen's Ctrl hotkeys and how the screen behaves when another fragment sits
 * over its content. key builds every press with Ctrl held. settle advances the looper clock and
 * redraws the window so that the drawer's slide can complete. HelpListener subscribes to the app's
 * event bus to count help events. The first test walks the M, 2, N and Q keys; the second puts a
 * back-stack fragment over the content frame and checks the drawer lock, its toast and the bottom
 * navigation's visibility.
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.utils.EventBus;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SshNavigationDrawerActivityTest {

    /**
     * The class and its subscriber method are public so that the greenrobot event bus can find and
     * invoke onHelp.
     */
    public static class HelpListener {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onHelp(HotkeyHandler.HotkeyHelpEvent event) {
            events.add(event);
        }
    }

    @Test
    public void hotkeysOnTheMainScreen() {
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();

        // A press is not consumed; only the release acts, and the release returns true when the
        // key is handled.
        assertFalse(activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_M)));
        assertTrue(activity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_M)));
        settle(activity);
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        // The same key toggles the drawer, so a second release closes it.
        activity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_M));
        settle(activity);
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));

        assertTrue(activity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_2)));
        // The toast is posted to the main looper, so it must be drained before the toast text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Switch to the Terminals", ShadowToast.getTextOfLatestToast());

        HelpListener listener = new HelpListener();
        // The listener is registered only around the N press, so the single expected event can
        // only come from that key.
        EventBus.getInstance().register(listener);
        assertTrue(activity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_N)));
        EventBus.getInstance().unregister(listener);
        assertEquals(1, listener.events.size());

        // Q has no binding here, so the activity reports the key as unhandled.
        assertFalse(activity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_Q)));
    }

    @Test
    public void anEditorOverTheContentLocksTheDrawerAndHidesTheBottomNavigation() {
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        // Any fragment added to the back stack over the content frame is enough to put the screen
        // into the editor state.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new Fragment())
                .addToBackStack(null).commit();
        // The commit is asynchronous; idling applies it before the hotkey is sent.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_M)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals("Side panel is not available here", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.nav_view_bottom).getVisibility());

        // Popping the fragment off the back stack must bring the bottom navigation back.
        activity.getSupportFragmentManager().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nav_view_bottom).getVisibility());
    }

    // The drawer slides as it is drawn: draws it frame by frame while the clock moves on.
    private static void settle(SshNavigationDrawerActivity activity) {
        // A 1×1 bitmap is enough, since only the drawing pass matters; 30 frames of 20 ms give the
        // drawer 600 ms of clock to finish sliding.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /**
     * The down time, event time and repeat count are all zero, and the meta state always holds
     * Ctrl, which is what makes each key a hotkey.
     */
    private static KeyEvent key(int action, int code) {
        return new KeyEvent(0, 0, action, code, 0, KeyEvent.META_CTRL_ON);
    }
}
