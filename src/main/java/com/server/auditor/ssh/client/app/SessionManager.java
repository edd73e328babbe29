package com.server.auditor.ssh.client.app;

/**
 * The account's session: whether someone is logged in and may share groups.
 */
public final class SessionManager {

    private static SessionManager instance;

    private SessionManager() {
    }

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public boolean isLoggedIn() {
        return TermiusStorage.getInstance().isLoggedIn();
    }

    public boolean isSharingAvailable() {
        return TermiusStorage.getInstance().isSharingAllowed();
    }
}
