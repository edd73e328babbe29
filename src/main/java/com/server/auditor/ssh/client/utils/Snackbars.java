/*
 * Builds Snackbars on a view, taking the text either as a string resource or as ready text.
 */
package com.server.auditor.ssh.client.utils;

import android.app.Activity;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Makes the app's snackbars.
 */
public final class Snackbars {
    private Snackbars() {
    }

    public static Snackbar make(Activity activity, View view, int textRes, int duration) {
        // The resource is resolved through the activity when one is given, else through the view's
        // context, so a null activity is allowed.
        return Snackbar.make(view, activity != null ? activity.getString(textRes) : view.getContext().getString(textRes), duration);
    }

    public static Snackbar make(Activity activity, View view, String text, int duration) {
        return Snackbar.make(view, text, duration);
    }
}
