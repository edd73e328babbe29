package app.terminal.core.session.common.listeners.state;

/**
 * Stand-in for the terminal library's session listener, called on the thread that connected.
 */
public interface OnSessionStateChangedListener {
    void onFailed(Exception e);

    void onConnect();

    void onDisconnect();

    void onMetadataUpdate();

    void onPause();

    void onResume();
}
