package app.terminal.core;

/**
 * Stand-in for the terminal library's emulator callback: what the emulator answers the host
 * with, and the size it asks for.
 */
public interface EmulatorCallback {
    void write(byte[] data);

    void resize(int columns, int rows);
}
