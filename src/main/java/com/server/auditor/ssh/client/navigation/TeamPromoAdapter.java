/*
 * Feeds three fixed promo pages, all inflated from create_a_team_tablet_promo_item_layout.
 * onBindViewHolder picks each page's title, message and image by position, taking images from
 * theme attributes through AttrResolver. Pages 0 and 1 hide the bottom wide image. Page 2 shows it
 * and loads a further image into it. Pages have no backing data; getItemCount fixes the count at
 * three.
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

import kotlin.jvm.internal.Intrinsics;

public final class TeamPromoAdapter extends RecyclerView.Adapter<PromoViewHolder> {
    @Override
    public void onBindViewHolder(PromoViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // Each case sets every view it uses, including the bottom image's visibility, because
        // recycled holders keep whatever the previous page set.
        switch (position) {
            case 0:
                View itemView = holder.itemView;
                Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
                AppCompatTextView tvTitle = (AppCompatTextView) itemView.findViewById(ViewIds.title_text);
                tvTitle.setText(R.string.create_team_promo_first_panel_title);
                View itemView2 = holder.itemView;
                Intrinsics.checkExpressionValueIsNotNull(itemView2, "holder.itemView");
                AppCompatTextView tvMessage = (AppCompatTextView) itemView2.findViewById(ViewIds.message_text);
                tvMessage.setText(R.string.create_team_promo_first_panel_message);
                View itemView3 = holder.itemView;
                Intrinsics.checkExpressionValueIsNotNull(itemView3, "holder.itemView");
                SimpleDraweeView promoImage = (SimpleDraweeView) itemView3.findViewById(ViewIds.promo_image);
                View itemView4 = holder.itemView;
                Intrinsics.checkExpressionValueIsNotNull(itemView4, "holder.itemView");
                // The image resource id comes from a theme attribute, so the picture depends on
                // the current theme.
                promoImage.setActualImageResource(AttrResolver.resolveResourceId(itemView4.getContext(), R.attr.create_team_tablet_promo_item_promo_first_image));
                View itemView5 = holder.itemView;
                Intrinsics.checkExpressionValueIsNotNull(itemView5, "holder.itemView");
                SimpleDraweeView bottomWidePromoImage = (SimpleDraweeView) itemView5.findViewById(ViewIds.bottom_wide_promo_image);
                Intrinsics.checkExpressionValueIsNotNull(bottomWidePromoImage, "holder.itemView.bottom_wide_promo_image");
                // Page 2 makes this view VISIBLE, so a holder recycled from page 2 would keep
                // showing it without this reset. INVISIBLE still keeps the view's space in layout,
                // unlike GONE.
                bottomWidePromoImage.setVisibility(View.INVISIBLE);
                break;
            case 1:
                View itemView6 = holder.itemView;
                Intrinsics.checkExpressionValueIsNotNull(itemView6, "holder.itemView");
                AppCompatTextView tvTitle6 = (AppCompatTextView) itemView6.findViewById(ViewIds.title_text);
                tvTitle6.setText(R.string.create_team_promo_second_panel_title);
                View itemView7 = holder.itemView;
                Intrinsics.checkExpressionValueIsNotNull(itemView7, "holder.itemView");
                AppCompatTextView tvMessage7 = (AppCompatTextView) itemView7.findViewById(ViewIds.message_text);
                tvMessage7.setText(R.string.create_team_promo_second_panel_message);
                View itemView8 = holder.itemView;
                Intrinsics.checkExpressionValueIsNotNull(itemView8, "holder.itemView");
                SimpleDraweeView promoImage8 = (SimpleDraweeView) itemView8.findViewById(ViewIds.promo_image);
                View itemView9 = holder.itemView;
                Intrinsics.checkExpressionValueIsNotNull(itemView9, "holder.itemView");
                promoImage8.setActualImageResource(AttrResolver.resolveResourceId(itemView9.getContext(), R.attr.create_team_tablet_promo_item_promo_second_image));
                View itemView10 = holder.itemView;
                Intrinsics.checkExpressionValueIsNotNull(itemView10, "holder.itemView");
                SimpleDraweeView bottomWidePromoImage11 = (SimpleDraweeView) itemView10.findViewById(ViewIds.bottom_wide_promo_image);
                Intrinsics.checkExpressionValueIsNotNull(bottomWidePromoImage11, "holder.itemView.bottom_wide_promo_image");
                // Same recycling reset as on page 0.
                bottomWidePromoImage11.setVisibility(View.INVISIBLE);
                break;
            case 2:
                View itemView12 = holder.itemView;
                Intrinsics.checkExpressionValueIsNotNull(itemView12, "holder.itemView");
                AppCompatTextView tvTitle12 = (AppCompatTextView) itemView12.findViewById(ViewIds.title_text);
                tvTitle12.setText(R.string.create_team_promo_third_panel_title);

                View itemView13 = holder.itemView;
                Intrinsics.checkExpressionValueIsNotNull(itemView13, "holder.itemView");
                AppCompatTextView tvMessage13 = (AppCompatTextView) itemView13.findViewById(ViewIds.message_text);
                tvMessage13.setText(R.string.create_team_promo_third_panel_message);
                View itemView14 = holder.itemView;
                Intrinsics.checkExpressionValueIsNotNull(itemView14, "holder.itemView");
                SimpleDraweeView promoImage14 = (SimpleDraweeView) itemView14.findViewById(ViewIds.promo_image);
                View itemView15 = holder.itemView;
                Intrinsics.checkExpressionValueIsNotNull(itemView15, "holder.itemView");
                promoImage14.setActualImageResource(AttrResolver.resolveResourceId(itemView15.getContext(), R.attr.create_team_tablet_promo_item_promo_third_image));
                View itemView16 = holder.itemView;
                Intrinsics.checkExpressionValueIsNotNull(itemView16, "holder.itemView");
                SimpleDraweeView bottomWidePromoImage17 = (SimpleDraweeView) itemView16.findViewById(ViewIds.bottom_wide_promo_image);
                Intrinsics.checkExpressionValueIsNotNull(bottomWidePromoImage17, "holder.itemView.bottom_wide_promo_image");
                // This undoes the INVISIBLE setting left by pages 0 and 1 on a recycled holder.
                bottomWidePromoImage17.setVisibility(View.VISIBLE);
                View itemView18 = holder.itemView;
                Intrinsics.checkExpressionValueIsNotNull(itemView18, "holder.itemView");
                // This is the same view as bottomWidePromoImage17, looked up again, and it
                // receives the third page's text image.
                SimpleDraweeView scenarioImage = (SimpleDraweeView) itemView18.findViewById(ViewIds.bottom_wide_promo_image);
                View itemView19 = holder.itemView;
                Intrinsics.checkExpressionValueIsNotNull(itemView19, "holder.itemView");
                scenarioImage.setActualImageResource(AttrResolver.resolveResourceId(itemView19.getContext(), R.attr.create_team_tablet_promo_item_third_text_image));
                break;
            default:
                // With getItemCount fixed at 3, this branch runs only for a position outside 0 to
                // 2.
                throw new IllegalArgumentException();
        }
    }

    /**
     * viewType is ignored because all three pages share one layout; attachToRoot is false because
     * RecyclerView attaches the view.
     */
    @Override
    public PromoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.create_a_team_tablet_promo_item_layout, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(pare…      false\n            )");
        return new PromoViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Must match the cases in onBindViewHolder; a larger count would send position 3 to the
        // IllegalArgumentException branch.
        return 3;
    }
}
