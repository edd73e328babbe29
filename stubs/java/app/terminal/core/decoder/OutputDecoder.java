package app.terminal.core.decoder;

import app.terminal.core.emulator.Emulator;

/**
 * Stand-in for the terminal library's output decoder: hands the host's text to the emulator.
 */
public final class OutputDecoder {
    private final Emulator emulator;

    public OutputDecoder(Emulator emulator) {
        this.emulator = emulator;
    }

    public void decode(String text) {
        emulator.process(text);
    }
}
