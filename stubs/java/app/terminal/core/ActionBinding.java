package app.terminal.core;

/**
 * Stand-in for the terminal library's action binding (what a volume key, a shake or a
 * fingerprint gesture does), with the members the app calls. It is read from its stored
 * preference value: "Disabled", the name of a {@link Key}, or else the text it types.
 */
public final class ActionBinding {

    public enum Type { Disabled, Terminal_Key, Other_Key }

    public enum Key { Tab, Colon, Dot, Slash, Space, Dollar, Minus, Question, CtrlC, CtrlL, CtrlX, CtrlZ }

    private final String value;

    public ActionBinding(String value) {
        this.value = value == null ? "Disabled" : value;
    }

    public Type getType() {
        if (value.equals("Disabled")) {
            return Type.Disabled;
        }
        return getOtherKey() != null ? Type.Other_Key : Type.Terminal_Key;
    }

    public char[] getChars() {
        return value.toCharArray();
    }

    public Key getOtherKey() {
        for (Key key : Key.values()) {
            if (key.name().equals(value)) {
                return key;
            }
        }
        return null;
    }
}
