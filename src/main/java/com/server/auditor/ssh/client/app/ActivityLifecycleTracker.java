/*
 * Counts started activities, leaving out the splash screen, to tell when the app comes to the
 * foreground or goes to the background. The first start from a zero count sends analytics events
 * if a pin code is enabled, sets the stored pin to empty and lets PinLockChecker show the lock.
 * Later starts only refresh the lock. The stop that brings the count back to zero resets the lock
 * if it is the default and marks the app as in the background.
 */
package com.server.auditor.ssh.client.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.server.auditor.ssh.client.navigation.SplashScreenActivity;
import com.server.auditor.ssh.client.pincode.PinLockChecker;
import com.server.auditor.ssh.client.pincode.PinScreenActivity;
import com.server.auditor.ssh.client.pincode.pattern.LockPatternActivity;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

import kotlin.jvm.internal.Intrinsics;

/**
 * Application activity lifecycle events tracking implementation
 */
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /***
     * Activity state tracking counter:
     *
     * Top level activity started - increment by one
     * Top level activity stopped - decrement by one
     *
     * If zero it means that no more activities currently at the screen
     *
     **/
    private int startedCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Throws when activity is null, as Kotlin parameter checks do; every callback here repeats
        // this check.
        Intrinsics.checkParameterIsNotNull(activity, "activity");

        if (activity instanceof SplashScreenActivity) {
            // Splash activities only set this flag; they never change the counter.
            TermiusApplication.splashScreenShown = true;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");

        if (!(activity instanceof SplashScreenActivity)) {
            // Checked before the increment below: a zero count here means no other tracked
            // activity is started, so the app is entering the foreground.
            if (startedCount == 0) {
                if (TermiusStorage.getInstance().isPinCodeEnabled()) {
                    AnalyticsTracker.getInstance().sendEvents();
                }
                TermiusStorage.getInstance().getPinStorage().setPin("");

                PinLockChecker pinLockChecker = new PinLockChecker();
                pinLockChecker.showPinIfLocked(activity);
            } else if (!((activity instanceof PinScreenActivity) || (activity instanceof LockPatternActivity))) {
                PinLockChecker pinLockChecker = new PinLockChecker();
                pinLockChecker.refreshPinLock(activity);
            }
            startedCount++;
            TermiusApplication.setInBackground(false);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");

        if (!(activity instanceof SplashScreenActivity)) {
            startedCount--;
            // Zero is reached only when every started tracked activity has stopped: for A then B
            // started and then A and B stopped, the count goes 1, 2, 1, 0, and only the last stop
            // marks the background.
            if (startedCount == 0) {
                PinLockChecker pinLockChecker = new PinLockChecker();
                pinLockChecker.resetPinLockIfDefault(activity);
                TermiusApplication.setInBackground(true);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
    }
}
