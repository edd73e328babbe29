/*
 * Lets pull-to-refresh work over several scrollable children: the pull starts only when none of
 * the registered, visible children can scroll further up.
 */
package com.server.auditor.ssh.client.fragments.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A SwipeRefreshLayout whose pull starts only when none of its swipeable children can scroll up.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * Empty by default, so canChildScrollUp returns false and a pull is always allowed; the array
     * given to setSwipeableChildren is kept as passed.
     */
    private int[] swipeableChildren = new int[0];

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeableChildren(int... ids) {
        swipeableChildren = ids;
    }

    @Override
    public boolean canChildScrollUp() {
        for (int id : swipeableChildren) {
            View child = findViewById(id);
            // isShown skips children that are hidden or inside a hidden parent; direction -1 asks
            // about scrolling up.
            if (child != null && child.isShown() && child.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }
}
