package terminal.emulation.core.settings;

/**
 * Stand-in for the terminal library's display settings: the font size in pixels, the cell size
 * it gives a monospace font, and how Ctrl and backspace are sent.
 */
public final class TerminalSettings {
    private int fontSize = 24;

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getCharWidth() {
        return fontSize * 6 / 10;
    }

    public int getCharHeight() {
        return fontSize * 12 / 10;
    }

    // 1: Ctrl alone is the control modifier.
    public int getCtrlKeyMode() {
        return 1;
    }

    public boolean isCtrlHBackspace() {
        return false;
    }
}
