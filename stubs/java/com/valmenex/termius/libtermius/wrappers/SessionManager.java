package com.valmenex.termius.libtermius.wrappers;

/**
 * Stand-in for the terminal library's session manager, with the members the app calls. No
 * terminal session is opened through it in this build, so log-out has none to close.
 */
public final class SessionManager {

    private static final SessionManager INSTANCE = new SessionManager();

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void disconnectAllSessions() {
    }
}
