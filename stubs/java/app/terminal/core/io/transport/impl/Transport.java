package app.terminal.core.io.transport.impl;

import app.terminal.core.session.common.types.SessionType;

/**
 * Stand-in for the terminal library's transport base: a connection of one session type.
 */
public abstract class Transport {
    private final SessionLogger logger = new SessionLogger();

    public abstract SessionType getSessionType();

    public abstract boolean isConnected();

    public abstract void connect();

    public abstract void disconnect();

    public abstract void dispose();

    public SessionLogger getLogger() {
        return logger;
    }
}
