package app.terminal.core.input;

/**
 * Stand-in for the terminal library's key handler (input interception, such as autocomplete):
 * the members the session and the view call.
 */
public interface KeyHandler {
    void setScreenInfo(ScreenInfoProvider screenInfo);

    boolean handleChar(char c, int cursorPosition);

    void handleChars(char[] chars, int cursorPosition);

    void onScreenUpdated();

    void reset();
}
