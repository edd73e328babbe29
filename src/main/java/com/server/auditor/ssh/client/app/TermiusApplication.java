package com.server.auditor.ssh.client.app;

import android.app.Application;
import android.content.Context;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

import io.sentry.core.Sentry;
import io.sentry.core.SentryEvent;
import timber.log.Timber;

/**
 * The application: initialises logging, crash reporting and analytics, and tracks the activities'
 * lifecycle for the pin lock.
 */
public class TermiusApplication extends Application {

    public static final String SPLIT_USER_KEY = "split_user_key";

    public static boolean splashScreenShown = false;

    private static TermiusApplication instance;
    private static boolean inBackground = true;
    private static boolean locked = false;
    private static boolean loginInProgress = false;
    private static boolean trialScreenOpened = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Timber.plant(new Timber.DebugTree());
        Sentry.init(options -> {
            options.setDsn(getString(R.string.sentry_dsn));
            options.setBeforeSend(SentryEventFilter.instance);
        });
        AnalyticsTracker.getInstance().init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
    }

    public static TermiusApplication getInstance() {
        return instance;
    }

    public static Context getTermiusAppContext() {
        return instance.getApplicationContext();
    }

    public static boolean isInBackground() {
        return inBackground;
    }

    public static void setInBackground(boolean inBackground) {
        TermiusApplication.inBackground = inBackground;
    }

    public static boolean isLocked() {
        return locked;
    }

    public static void setLocked(boolean locked) {
        TermiusApplication.locked = locked;
    }

    // While the plans screen is open no second one is opened over it.
    public static boolean isPlanScreenBlocked() {
        return trialScreenOpened;
    }

    public static void setTrialScreenOpened(boolean opened) {
        trialScreenOpened = opened;
    }

    // Each crash report goes out as it is; its id is logged so that it can be found again.
    static void onSentryEvent(SentryEvent event, Object hint) {
        Timber.d("Sentry event %s", event.getEventId());
    }

    // A log-in runs between the log-in screen's request and its answer.
    public static void setLoginInProgress(boolean inProgress) {
        loginInProgress = inProgress;
    }
}
