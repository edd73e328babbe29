/*
 * Gives subclasses a helper that wraps a content view in an inflated container with a top margin.
 */
package com.server.auditor.ssh.client.ui.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's screens shown in the main screen's content frame.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Puts the content into a new copy of the layout, a ScrollView or another FrameLayout, with
     * the dimension as its top margin, and returns that layout.
     */
    protected View wrapWithLayout(View content, int layoutRes, int topMarginRes) {
        // Inflated without a parent, so the layout's root layout_* attributes are dropped. The
        // caller's container sets them later.
        ViewGroup wrapper = (ViewGroup) LayoutInflater.from(requireContext()).inflate(layoutRes, null, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // getDimensionPixelSize rounds to whole pixels, e.g. 16dp at density 1.5 gives 24.
        params.topMargin = getResources().getDimensionPixelSize(topMarginRes);
        // content must have no parent yet, and a ScrollView wrapper must be empty, or addView
        // throws IllegalStateException. The width fills the wrapper and the height wraps the
        // content, so taller content scrolls inside a ScrollView.
        wrapper.addView(content, params);
        return wrapper;
    }
}
