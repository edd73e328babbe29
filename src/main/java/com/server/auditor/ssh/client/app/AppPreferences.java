package com.server.auditor.ssh.client.app;

import android.content.SharedPreferences;

/**
 * Application-specific SharedPreferences type.
 */
public interface AppPreferences extends SharedPreferences {
}
