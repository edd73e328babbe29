package app.terminal.core.emulator;

/**
 * Stand-in for the terminal library's emulator listener: told when the emulator's size changes.
 */
public interface EmulatorListener {
    void onResize(int columns, int rows);
}
