/*
 * Sets one colour on a toolbar's title and navigation icon.
 */
package com.server.auditor.ssh.client.utils;

import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.Toolbar;

/**
 * Colours a toolbar's title and icons.
 */
public final class ToolbarColorUtils {

    private ToolbarColorUtils() {
    }

    public static void applyColor(Toolbar toolbar, int color) {
        toolbar.setTitleTextColor(color);
        Drawable navigationIcon = toolbar.getNavigationIcon();
        if (navigationIcon != null) {
            // mutate() comes first, so the tint stays off other views sharing the same drawable.
            navigationIcon.mutate().setTint(color);
        }
    }
}
