/*
 * Shows a read-only list of member emails in a RecyclerView and marks each row with one of two
 * icons according to its MemberItem failed flag. The adapter owns a single list that callers fill
 * through getItems. After changing it they must call a notify method, as TeamCreationFragment does
 * with notifyDataSetChanged.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class MemberEmailsAdapter extends RecyclerView.Adapter<PromoViewHolder> {
    /**
     * Backing list whose order is the display order; duplicate items are shown as separate rows.
     */
    private final ArrayList<MemberItem> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(PromoViewHolder promoViewHolder, int position) {
        Intrinsics.checkParameterIsNotNull(promoViewHolder, "holder");
        MemberItem memberItem = this.items.get(position);
        Intrinsics.checkExpressionValueIsNotNull(memberItem, "list[position]");
        AppCompatTextView memberEmail = (AppCompatTextView) promoViewHolder.itemView.findViewById(ViewIds.member_email);
        Intrinsics.checkExpressionValueIsNotNull(memberEmail, "holder.itemView.member_email");
        memberEmail.setText(memberItem.getEmail());
        // Both branches set the image, so a recycled row never keeps the previous item's icon.
        if (memberItem.isFailed()) {
            ((AppCompatImageView) promoViewHolder.itemView.findViewById(ViewIds.user_image)).setImageResource(R.drawable.ic_not_invited_team_user_light);
        } else {
            ((AppCompatImageView) promoViewHolder.itemView.findViewById(ViewIds.user_image)).setImageResource(R.drawable.ic_invite_team_user_light);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Returns the live list, not a copy, so edits change what is displayed once the adapter is
     * notified.
     */
    public final ArrayList<MemberItem> getItems() {
        return this.items;
    }

    @Override
    public PromoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.invite_member_item_layout, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(inflate, "LayoutInflater.from(pare…      false\n            )");
        PromoViewHolder promoViewHolder = new PromoViewHolder(inflate);
        AppCompatImageView removeButton = (AppCompatImageView) promoViewHolder.itemView.findViewById(ViewIds.remove_button);
        Intrinsics.checkExpressionValueIsNotNull(removeButton, "viewHolder.itemView.remove_button");
        // Rows here cannot be removed, so the remove button takes no space.
        removeButton.setVisibility(View.GONE);
        return promoViewHolder;
    }
}
