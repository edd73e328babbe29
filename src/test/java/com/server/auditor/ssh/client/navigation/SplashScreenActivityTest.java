/*
 * Covers the splash screen's start-up work and the split client's ready callback. launchSplash
 * builds the splash activity and keeps running the main looper until it finishes, because that
 * work completes off the main thread and posts back. The first test checks the experiment flags
 * and first-launch flag in storage, checks that exactly one main-screen start is recorded, and
 * checks that a second launch still opens the main screen. The second test counts how often the
 * split client calls its callback.
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;

import com.server.auditor.ssh.client.app.SplitClientManager;
import com.server.auditor.ssh.client.app.TermiusStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void startTracksTheExperimentsOnceAndOpensTheMainScreenOnce() throws Exception {
        SharedPreferences flags = TermiusStorage.getInstance().getInsensitiveKeyValueRepository();
        Activity splash = launchSplash();
        assertTrue(flags.getBoolean("is_password_strength_option_sent", false));
        assertTrue(flags.getBoolean("is_social_auth_experiment_option_sent", false));
        // The default is true, so this passes only when the key has actually been written as
        // false.
        assertFalse(flags.getBoolean("is_app_launched_first_time", true));
        assertEquals(SshNavigationDrawerActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The fallback delay passes: the main screen isn't opened a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // getNextStartedActivity removes the intent it returns, so null here means nothing new was
        // started during the six seconds.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // A second launch, after the first-launch flag is cleared, must also reach the main screen
        // and leave the experiment flag set.
        Activity second = launchSplash();
        assertEquals(SshNavigationDrawerActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(flags.getBoolean("is_social_auth_experiment_option_sent", false));
    }

    @Test
    public void splitClientReleasesItsCallbackOnce() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // The callback is a Kotlin function, so the lambda has to return Unit.INSTANCE explicitly.
        SplitClientManager.INSTANCE.initSplitClient(() -> {
            calls.incrementAndGet();
            return kotlin.Unit.INSTANCE;
        });
        // Past the ready event and past the split client's own 3 s timeout.
        long end = System.currentTimeMillis() + 4000;
        // Real time must pass because the ready event arrives from another thread; each 20 ms pass
        // drains whatever it posted to the main looper.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Over the full 4 s the callback must have run exactly once, neither zero nor twice.
        assertEquals(1, calls.get());
    }

    private static Activity launchSplash() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        long end = System.currentTimeMillis() + 10000;
        // Either the splash finishes or 10 s of real time run out; 500 passes of at least 20 ms
        // cover that span.
        while (!splash.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A timeout leaves the loop too, so the assert turns a splash that never finished into a
        // failure.
        assertTrue(splash.isFinishing());
        return splash;
    }
}
