/*
 * Feeds a fixed three-page promo pager. Every page uses one layout, and onBindViewHolder fills its
 * image, title and message according to the page's position. No data is passed in: the content
 * comes entirely from resources chosen by position.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.pincode.pattern.utils.AttrResolver;

public final class PromoPagerAdapter extends RecyclerView.Adapter<PromoViewHolder> {

    @Override
    public void onBindViewHolder(PromoViewHolder holder, int position) {
        // The position alone picks the page. Each case fills the same three view ids with that
        // page's resources.
        switch (position) {
            case 0:
                ((SimpleDraweeView) holder.itemView.findViewById(ViewIds.image)).setActualImageResource(
                        AttrResolver.resolveResourceId(holder.itemView.getContext(), R.attr.create_team_promo_fist_image));
                ((AppCompatTextView) holder.itemView.findViewById(ViewIds.title)).setText(R.string.create_team_promo_first_panel_title);
                ((AppCompatTextView) holder.itemView.findViewById(ViewIds.message)).setText(R.string.create_team_promo_first_panel_message);
                break;
            case 1:
                ((SimpleDraweeView) holder.itemView.findViewById(ViewIds.image)).setActualImageResource(
                        AttrResolver.resolveResourceId(holder.itemView.getContext(), R.attr.create_team_promo_second_image));
                ((AppCompatTextView) holder.itemView.findViewById(ViewIds.title)).setText(R.string.create_team_promo_second_panel_title);
                ((AppCompatTextView) holder.itemView.findViewById(ViewIds.message)).setText(R.string.create_team_promo_second_panel_message);
                break;
            case 2:
                ((SimpleDraweeView) holder.itemView.findViewById(ViewIds.image)).setActualImageResource(
                        AttrResolver.resolveResourceId(holder.itemView.getContext(), R.attr.create_team_promo_third_image));
                ((AppCompatTextView) holder.itemView.findViewById(ViewIds.title)).setText(R.string.create_team_promo_third_panel_title);
                ((AppCompatTextView) holder.itemView.findViewById(ViewIds.message)).setText(R.string.create_team_promo_third_panel_message);
                break;
            default:
                // Positions past 2 throw. getItemCount keeps RecyclerView within 0 to 2.
                throw new IllegalArgumentException();
        }
    }

    @Override
    public PromoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // All pages share this layout; only the bound content differs.
        View view = layoutInflater.inflate(R.layout.promo_first_front_fragment_layout, parent, false);
        return new PromoViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // This count must match the number of cases in onBindViewHolder.
        return 3;
    }

}
