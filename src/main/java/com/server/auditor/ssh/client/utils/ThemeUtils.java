package com.server.auditor.ssh.client.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Menu;

import com.server.auditor.ssh.client.R;

/**
 * Helpers for the app's look.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /**
     * Tints the menu's icons for the toolbar they sit on: white on the dark toolbar, dark grey on
     * a light one. Each icon is mutated first, so the tint (and an alpha already set) stays with
     * this menu only.
     */
    public static void tintMenuIcons(Menu menu, boolean lightToolbar) {
        int color = lightToolbar ? Color.DKGRAY : Color.WHITE;
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                icon.mutate().setTint(color);
            }
        }
    }

    /**
     * Sets the activity's theme for the stored theme id, before its views are made. Both ids (0
     * blue, 1 green) take AppTheme here, the one theme the app's resources have.
     */
    public static void applyTheme(Activity activity, int themeId) {
        activity.setTheme(R.style.AppTheme);
    }

    // The colour a theme attribute names in the context's theme.
    public static int getColorFromAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }
}
