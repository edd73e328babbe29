package terminal.emulation.core.selection;

/**
 * Stand-in for the terminal library's copy mode listener.
 */
public interface CopyModeListener {
    void onScrollRequested(int line, boolean up);

    void onCancel();

    void onModeChanged(boolean cursorMode);
}
