package app.terminal.core.io.transport.impl;

/**
 * Stand-in for the terminal library's session log: its lines go to the app's log.
 */
public final class SessionLogger {
    public void log(String message) {
        timber.log.Timber.i("session: %s", message);
    }
}
