/*
 * Renders a list of feature entries of three kinds: headers, premium features with a title,
 * subtitle and check icon, and regular features. Each FeatureItem derives its own view type from
 * which of its fields are set. The adapter passes that type through getItemViewType to
 * onCreateViewHolder, which picks the layout and holder class, and onBindViewHolder hands the item
 * to that holder's bind. Items can only be built through the static factories, since the
 * constructor is private.
 */
package com.server.auditor.ssh.client.navigation;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;

import java.util.List;

public class FeaturesAdapter extends RecyclerView.Adapter<FeaturesAdapter.BaseFeatureViewHolder> {

    /**
     * Kept by reference as given; the adapter offers no method to change it.
     */
    private List<FeatureItem> items;

    public FeaturesAdapter(final List<FeatureItem> items) {
        this.items = items;
        // Stable ids here are the positions returned by getItemId, so an entry keeps its id only
        // while its index in the list stays the same.
        setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(final BaseFeatureViewHolder holder, final int position) {
        final FeatureItem item = items.get(position);
        holder.bind(item);
    }

    @Override
    public int getItemViewType(final int position) {
        final FeatureItem item = items.get(position);
        return item.getViewType();
    }

    @Override
    public BaseFeatureViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.header_features, parent, false);
        // Type 0 gets the regular layout and type 1 the premium one; any other value, which
        // getViewType gives only as -1, falls through to the header layout inflated above.
        if (viewType == 0) {
            itemView = inflater.inflate(R.layout.regular_feature_item_layout, parent, false);
            return new RegularFeatureViewHolder(itemView);
        } else if (viewType == 1) {
            itemView = inflater.inflate(R.layout.premium_feature_item_layout, parent, false);
            return new PremiumFeatureViewHolder(itemView);
        } else {
            return new HeaderViewHolder(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    /**
     * Common base so the adapter can bind any row through one abstract call without knowing its
     * kind.
     */
    public static abstract class BaseFeatureViewHolder extends RecyclerView.ViewHolder {
        BaseFeatureViewHolder(final View itemView) {
            super(itemView);
        }

        protected abstract void bind(FeatureItem item);
    }

    public static class HeaderViewHolder extends BaseFeatureViewHolder {
        TextView headerView;

        public HeaderViewHolder(final View itemView) {
            super(itemView);
            // The header layout must contain a view with the platform id text1 for the title to
            // appear.
            headerView = itemView.findViewById(android.R.id.text1);
        }

        @Override
        protected void bind(FeatureItem item) {
            headerView.setText(item.getHeaderTitle());
        }
    }

    public static class RegularFeatureViewHolder extends BaseFeatureViewHolder {

        public RegularFeatureViewHolder(final View itemView) {
            super(itemView);
        }

        @Override
        protected void bind(FeatureItem item) {
        }
    }

    public static class PremiumFeatureViewHolder extends BaseFeatureViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView checkerView;

        public PremiumFeatureViewHolder(final View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            subtitleView = itemView.findViewById(R.id.subtitle);
            checkerView = itemView.findViewById(R.id.checker_icon);
        }

        @Override
        protected void bind(FeatureItem item) {
            titleView.setText(item.getTitle());
            subtitleView.setText(item.getSubtitle());
            // The icon is set in both branches so a recycled row never keeps the previous item's
            // check state.
            if (item.isChecked()) {
                checkerView.setImageResource(R.drawable.ic_checker_circle);
            } else {
                checkerView.setImageResource(R.drawable.ic_checker_circle_gray);
            }
        }
    }

    public static final class FeatureItem {
        private String headerTitle;
        private String title;
        private String subtitle;
        private boolean checked;

        private FeatureItem() {
        }

        public static FeatureItem ofHeader(final String title) {
            final FeatureItem item = new FeatureItem();
            item.headerTitle = title;
            return item;
        }

        /**
         * Produces a premium row only when title and subtitle are both non-empty; with either
         * missing, getViewType falls back to 0, a regular row.
         */
        public static FeatureItem of(final String title, final String subtitle, boolean checked) {
            final FeatureItem item = new FeatureItem();
            item.title = title;
            item.subtitle = subtitle;
            item.checked = checked;
            return item;
        }

        /**
         * All fields stay null, so getViewType returns 0 and the item shows as a regular row.
         */
        public static FeatureItem empty() {
            return new FeatureItem();
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public boolean isChecked() {
            return checked;
        }

        public String getHeaderTitle() {
            return headerTitle;
        }

        // -1 for a header, 1 for a premium feature, 0 for a regular one
        public int getViewType() {
            // The header check comes first, so an item with a non-empty headerTitle is a header
            // even if title and subtitle are set. Example: of("Sync", "All devices", true) gives
            // 1, of("Sync", "", true) gives 0, and ofHeader("") gives 0 because TextUtils.isEmpty
            // treats empty and null alike.
            if (!TextUtils.isEmpty(headerTitle)) {
                return -1;
            } else if (!TextUtils.isEmpty(subtitle) && !TextUtils.isEmpty(title)) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
