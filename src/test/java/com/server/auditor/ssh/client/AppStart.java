/*
 * Each step builds the activity named by the last start request, with setup taking it through
 * create, start and resume, then polls for the next request. The walk ends when a polling window
 * passes without one. The last activity that was not finishing is then saved again as
 * main-screen.png.
 */
package com.server.auditor.ssh.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in its host, Robolectric, from the launcher's activity, and follows it from
 * screen to screen: prints each activity it reaches and saves a PNG of it under target/screens/.
 * It does the host's part: it runs the main looper and, when nothing else is pending, lets time
 * pass. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Sends the app's log lines to the test's standard output.
        ShadowLog.stream = System.out;
        File screens = new File("target/screens");
        screens.mkdirs();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity the launcher intent resolves to within the app's own package.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Intent next = launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity shown = null;
        int screen = 0;
        while (next != null) {
            Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            screen++;
            System.out.println("Reached: " + activity.getClass().getName());
            save(activity, new File(screens, screen + "-" + activity.getClass().getSimpleName() + ".png"));
            // An activity already finishing after setup is printed and saved but not kept as the
            // shown screen.
            if (!activity.isFinishing()) {
                shown = activity;
            }
            next = waitForNextActivity();
        }
        System.out.println("Showing: " + shown.getClass().getName());
        save(shown, new File(screens, "main-screen.png"));
    }

    // Runs the main looper; when nothing happens for a while, lets the clock move on by a second.
    private static Intent waitForNextActivity() throws InterruptedException {
        // 100 rounds with 20 ms sleeps give about 2 seconds of real time. Every tenth round also
        // moves the clock on by 1 second, 10 seconds in all, so posted delays up to about that
        // long can run.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // The sleep gives work on other threads time to post back to the main looper.
            Thread.sleep(20);
            if (i % 10 == 9) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
        }
        return null;
    }

    private static void save(Activity activity, File file) throws Exception {
        View view = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; the qualifiers give 360 by 640 dp at
        // xhdpi, density 2, so 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
