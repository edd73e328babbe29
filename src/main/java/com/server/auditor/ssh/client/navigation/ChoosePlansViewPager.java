/*
 * Makes a ViewPager let its neighbouring pages show at the sides on tablets. After each measure it
 * derives a negative page margin and a larger offscreen page limit from the measured width. It
 * does this once per view size.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.server.auditor.ssh.client.R;

/**
 * Provide overlap of neighbour fragments piece
 */
public final class ChoosePlansViewPager extends ViewPager {

    /**
     * True until the margin has been applied for the current size. onSizeChanged resets it, so the
     * next measure recomputes; a measure with no children or zero width leaves it true to retry.
     */
    private boolean layoutPending = true;

    public ChoosePlansViewPager(Context context) {
        this(context, null);
    }

    public ChoosePlansViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets page content that extends past a page's own bounds draw into the neighbour's space
        // instead of being cut off.
        setClipChildren(false);
    }

    private void adjustPagerLayout() {
        if (!layoutPending) {
            return;
        }

        if (getChildCount() > 0) {
            int originalWidth = getMeasuredWidth();
            int customPageWidth;
            if (getResources().getBoolean(R.bool.isTablet)) {
                customPageWidth = getResources().getDimensionPixelSize(R.dimen.common_tablet_maximum_width) +
                        100;
            } else {
                customPageWidth = getMeasuredWidth();
            }

            if (originalWidth > 0) {
                layoutPending = false;
                // Example on a tablet: width 1200 and page width 800 give margin -400 and limit
                // ceil(1.5)+1 = 3. On a phone the page width equals the width, so the margin is 0
                // and the limit is 2. requestLayout triggers another measure, which returns early
                // because the flag is now false.
                setPageMargin(-(originalWidth - customPageWidth));
                setOffscreenPageLimit((int) Math.ceil((float) originalWidth / customPageWidth) + 1);
                requestLayout();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        adjustPagerLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutPending = true;
    }
}
