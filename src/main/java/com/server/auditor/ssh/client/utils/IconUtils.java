/*
 * Two unrelated static helpers: one makes icon names comparable, the other asks
 * ConnectivityManager whether an active network is connected.
 */
package com.server.auditor.ssh.client.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * Host icon names and the network check the sync makes before it calls the server.
 */
public final class IconUtils {

    private IconUtils() {
    }

    // Icon names are kept in lower case without surrounding blanks; none stays null.
    public static String normalize(String icon) {
        // Trims, then lower-cases with Locale.ROOT so the result doesn't depend on the device
        // language: " Ubuntu " gives "ubuntu"; null comes back as null.
        return icon == null ? null : icon.trim().toLowerCase(Locale.ROOT);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager or no active network both give false; an active network must also
        // report isConnected().
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
