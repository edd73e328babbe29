/*
 * Static helpers around InputMethodManager. Both return quietly on a null activity, and
 * hideKeyboard also returns on a null view.
 */
package com.server.auditor.ssh.client.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public final class KeyboardUtils {

    /**
     * No instances; the class is for static use only.
     */
    private KeyboardUtils() {
    }

    public static void hideKeyboard(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view only supplies the window token, so any view in that window works, not just the
        // focused one.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Asks for the keyboard for the view that has the focus, as the window opens or now.
     */
    public static void showKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        // The soft input mode covers a window that is still opening, and the direct request below
        // covers one already showing.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        View focus = activity.getCurrentFocus();
        // With no focused view, only the window mode is set.
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
