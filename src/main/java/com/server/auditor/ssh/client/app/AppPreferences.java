package com.server.auditor.ssh.client.app;

import android.content.SharedPreferences;

/**
 * Application-specific SharedPreferences type.
 */
public interface AppPreferences extends SharedPreferences {

    /**
     * The app's preferences.
     */
    static AppPreferences getInstance() {
        return new AppPreferencesStore(TermiusStorage.getInstance().getPreferences());
    }

    /**
     * 0 for the blue theme, 1 for the green one.
     */
    default int getThemeId() {
        return getInt("theme_id", 0);
    }

    /**
     * Whether the user owns the team's shared data, as the profile sync stores it: false without a team.
     */
    default boolean isCurrentUserOwner() {
        return getBoolean("key_is_team_owner", false);
    }

    /**
     * Whether the last sync left changes the server doesn't have.
     */
    default boolean hasUnsyncedData() {
        return getBoolean("has_unsynced_data", false);
    }
}
