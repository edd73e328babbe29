/*
 * Holds only static conversions between the app's and the API's spellings.
 */
package com.server.auditor.ssh.client.synchronization.api;

import android.text.TextUtils;

/**
 * Names as the app and the API spell them.
 */
public final class VariablesConverter {

    private VariablesConverter() {
    }

    // The app names a color scheme by its title ("Solarized Dark"); the API joins the words with
    // dashes (the bulk item lowercases it). None stays as it is.
    public static String deconvertToAPIColorScheme(String colorScheme) {
        // Trimming first keeps edge spaces from turning into edge dashes; every inner space
        // becomes one dash, so two spaces give two dashes.
        return TextUtils.isEmpty(colorScheme) ? colorScheme : colorScheme.trim().replace(' ', '-');
    }
}
