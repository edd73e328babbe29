package com.server.auditor.ssh.client.app;

/**
 * What the app holds while it runs.
 */
public final class AppStorage {

    private static final AppStorage instance = new AppStorage();

    private int openTerminals = 0;

    public static AppStorage getInstance() {
        return instance;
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
}
