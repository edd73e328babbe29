/*
 * Sets a GridLayoutManager whose column count is fixed once from the screen width, and keeps the
 * RecyclerView so clear() can remove the manager later. The span lookup reads the adapter at
 * layout time, so an adapter must be set before items are laid out.
 */
package com.server.auditor.ssh.client.helpers;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the features list out in as many promo columns of the given width as the screen holds;
 * headers and the basic-features row span them all. clear() drops the layout again.
 */
public class PromoColumnHelper {
    private RecyclerView recyclerView;

    public void setup(Context context, RecyclerView recyclerView, int columnWidth) {
        this.recyclerView = recyclerView;
        // Integer division, never below 1, and columnWidth must be above zero. For example, 1080
        // pixels with columnWidth 320 gives 3 columns, and 200 pixels gives 1.
        int spanCount = Math.max(1, context.getResources().getDisplayMetrics().widthPixels / columnWidth);
        GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Only premium features (view type 1) take one column each.
                return recyclerView.getAdapter().getItemViewType(position) == 1 ? 1 : spanCount;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
    }

    public void clear() {
        if (this.recyclerView != null) {
            // Without a layout manager the RecyclerView lays out no items.
            this.recyclerView.setLayoutManager(null);
        }
    }
}
