/*
 * apply reads the colour once, then walks the view tree depth-first and recolours every matching
 * TextView it finds.
 */
package com.server.auditor.ssh.client.ui.base;

import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Gives a screen's views the theme's look.
 */
public final class ViewStyler {

    private ViewStyler() {
    }

    /**
     * Every TextView under root that isn't an EditText takes the theme's primary text colour.
     */
    public static void apply(View root) {
        // Read from the view's own context, so a themed wrapper context wins over the activity
        // theme. If the theme lacks the attribute, 0 (transparent) is used. recycle must come
        // after getColor, because the TypedArray is pooled.
        TypedArray attributes = root.getContext().obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        int color = attributes.getColor(0, 0);
        attributes.recycle();
        style(root, color);
    }

    private static void style(View view, int color) {
        // Buttons and other TextView subclasses are recoloured too; only EditText and its
        // subclasses are skipped.
        if (view instanceof TextView && !(view instanceof EditText)) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are styled in index order. Views added later stay unstyled until apply runs
            // again.
            for (int i = 0; i < group.getChildCount(); i++) {
                style(group.getChildAt(i), color);
            }
        }
    }
}
