package app.terminal.core.io.transport.events.state;

/**
 * Stand-in for the terminal library's transport listener, called on the transport's thread.
 */
public interface OnTransportStateChangedListener {
    void onMetadataUpdate();

    void onFail(Exception e);

    void onConnected();

    void onPause();

    void onDisconnected();

    void onResume();
}
