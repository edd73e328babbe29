package com.valmenex.termius.libtermius.wrappers;

/**
 * Stand-in for the terminal library's session manager (com.valmenex.termius.libtermius, not to be
 * had): its terminal sessions aren't in the build, so there are none open to close.
 */
public final class SessionManager {

    private static final SessionManager INSTANCE = new SessionManager();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void disconnectAllSessions() {
    }
}
