package terminal.emulation.core;

/**
 * Stand-in for the terminal library's mouse encoding: a left click at a cell, in the X10 form.
 */
public final class MouseEncoding {
    private MouseEncoding() {
    }

    public static String encode(int mode, int x, int y) {
        return "\u001b[M" + (char) 32 + (char) (33 + x) + (char) (33 + y);
    }
}
