/*
 * Each constant pairs with the spinner entry of the same index, so the enum order must follow
 * R.array.LocalTerminal. getLocalType maps an index back to a constant.
 */
package com.server.auditor.ssh.client.ui.local.base;

/**
 * The shells a local terminal runs, in the order of the shell spinner (R.array.LocalTerminal);
 * the path is the path field's hint.
 */
public enum LocalShellType {
    SH("/system/bin/sh"),
    BASH("bash"),
    CUSTOM("/path/to/shell");

    private final String path;

    LocalShellType(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * The type at a spinner position; a position past the list gives CUSTOM.
     */
    public static LocalShellType getLocalType(int position) {
        LocalShellType[] types = values();
        // Positions 0, 1 and 2 pick SH, BASH and CUSTOM; -1 or 3 also give CUSTOM.
        return position >= 0 && position < types.length ? types[position] : CUSTOM;
    }
}
