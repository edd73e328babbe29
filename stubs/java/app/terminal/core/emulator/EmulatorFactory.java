package app.terminal.core.emulator;

/**
 * Stand-in for the terminal library's emulator factory: every terminal type gets the plain
 * screen buffer of {@link Emulator}.
 */
public final class EmulatorFactory {
    private EmulatorFactory() {
    }

    public static Emulator create(String terminalType, int columns, int rows) {
        return new Emulator(columns, rows);
    }
}
