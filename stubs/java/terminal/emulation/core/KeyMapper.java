package terminal.emulation.core;

import android.view.KeyEvent;

/**
 * Stand-in for the terminal library's key mapper: the characters a key or a key event sends.
 */
public final class KeyMapper {
    private KeyMapper() {
    }

    public static char toChar(int keyCode, KeyEvent event) {
        return (char) event.getUnicodeChar(event.getMetaState());
    }

    // Ctrl with a letter or one of @[\]^_ gives its control code.
    public static char toControlChar(char c) {
        return c >= '@' && c <= '\u007f' ? (char) (c & 0x1f) : c;
    }

    public static char[] toSpecialChars(TerminalKey key) {
        return key.chars == null ? null : key.chars.toCharArray();
    }
}
