package app.terminal.core.io.transport.types;

/**
 * Stand-in for the terminal library's terminal types, each with the name a host is told.
 */
public enum TerminalSessionType {
    VT100("vt100"), XTERM("xterm");

    private final String value;

    TerminalSessionType(String value) {
        this.value = value;
    }

    public String asValue() {
        return value;
    }
}
