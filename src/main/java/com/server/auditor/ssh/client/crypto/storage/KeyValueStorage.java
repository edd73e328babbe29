/*
 * Stores byte arrays as SharedPreferences strings, Base64-encoded without line breaks on write and
 * decoded on read.
 */
package com.server.auditor.ssh.client.crypto.storage;

import android.content.SharedPreferences;
import android.util.Base64;

/**
 * Byte values under string keys, kept Base64-encoded in a SharedPreferences file.
 */
public final class KeyValueStorage {

    private final SharedPreferences preferences;

    public KeyValueStorage(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public byte[] read(String key, byte[] defaultValue) {
        String value = preferences.getString(key, null);
        return value == null ? defaultValue : Base64.decode(value, Base64.NO_WRAP);
    }

    public void write(String key, byte[] value) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read that follows sees the new value.
        preferences.edit().putString(key, Base64.encodeToString(value, Base64.NO_WRAP)).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
