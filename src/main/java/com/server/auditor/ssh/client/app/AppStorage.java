package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.onboarding.WelcomeActivity;

/**
 * What the app holds while it runs.
 */
public final class AppStorage {

    private static final AppStorage instance = new AppStorage();

    private int openTerminals = 0;

    public static AppStorage getInstance() {
        return instance;
    }

    public boolean isLoggedIn() {
        return TermiusStorage.getInstance().isLoggedIn();
    }

    // The logged-in user's account, as its API key names it.
    public ApiKey getUserAccount() {
        return TermiusStorage.getInstance().getApiKey();
    }

    public boolean hasOpenTerminals() {
        return openTerminals > 0;
    }

    /**
     * Whether the user may see and change shared data: logged in with sharing allowed.
     */
    public boolean hasSharingAccess() {
        return TermiusStorage.getInstance().isLoggedIn() && TermiusStorage.getInstance().isSharingAllowed();
    }

    // A new account needs no more onboarding.
    public void onUserRegistered() {
        TermiusStorage.getInstance().getPreferences().edit().putBoolean(WelcomeActivity.KEY_ONBOARDING_PASSED, true).apply();
    }
}
