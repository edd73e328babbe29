package app.terminal.core.input;

import app.terminal.core.decoder.ScreenLine;

/**
 * Stand-in for the terminal library's screen info: the lines on screen and where the cursor is.
 */
public interface ScreenInfoProvider {
    ScreenLine[] getLines();

    int getCursorPosition();
}
