/*
 * Lists the host systems the icons know, and fromName maps a stored name back to one of them.
 */
package com.server.auditor.ssh.client.icons.os;

/**
 * The system a host runs, as its icon shows it; none when it isn't known.
 */
public enum OsModelType {
    none,
    android;

    /**
     * A name that isn't one of these gives none.
     */
    public static OsModelType fromName(String name) {
        for (OsModelType type : values()) {
            // Compared case-sensitively by the constant's name, so "Android" gives none, and a
            // null name matches nothing.
            if (type.name().equals(name)) {
                return type;
            }
        }
        return none;
    }
}
