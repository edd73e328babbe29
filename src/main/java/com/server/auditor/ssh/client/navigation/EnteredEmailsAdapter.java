/*
 * Shows a list of entered email addresses in a RecyclerView, one row per MemberItem, with an icon
 * that marks whether that item failed. The adapter owns an initially empty list that callers reach
 * through getItems and edit directly. Removal is not done here but reported through the
 * constructor's callback, which receives the row's adapter position when its remove button is
 * tapped.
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

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class EnteredEmailsAdapter extends RecyclerView.Adapter<PromoViewHolder> {

    private final Function1<Integer, Unit> onRemoveItem;
    /**
     * Live backing list; nothing in this class calls notify methods, so whoever changes it must
     * notify the adapter.
     */
    private final ArrayList<MemberItem> items;

    public EnteredEmailsAdapter(Function1<? super Integer, Unit> onRemoveItem) {
        this.onRemoveItem = (Function1<Integer, Unit>) onRemoveItem;
        this.items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public final ArrayList<MemberItem> getItems() {
        return this.items;
    }

    @Override
    public void onBindViewHolder(PromoViewHolder promoViewHolder, int i) {
        MemberItem item = this.items.get(i);
        ((AppCompatTextView) promoViewHolder.itemView.findViewById(ViewIds.member_email)).setText(item.getEmail());
        // Failed items get the not-invited icon and return early, and all others get the invite
        // icon, so a recycled row never keeps the previous item's image.
        if (item.isFailed()) {
            ((AppCompatImageView) promoViewHolder.itemView.findViewById(ViewIds.user_image)).setImageResource(R.drawable.ic_not_invited_team_user_light);
            return;
        }
        ((AppCompatImageView) promoViewHolder.itemView.findViewById(ViewIds.user_image)).setImageResource(R.drawable.ic_invite_team_user_light);
    }

    @Override
    public PromoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.invite_member_item_layout, viewGroup, false);
        final PromoViewHolder viewHolder = new PromoViewHolder(inflate);
        viewHolder.itemView.findViewById(ViewIds.remove_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The position is read at click time, so it reflects rows removed since binding;
                // RecyclerView reports NO_POSITION (-1) if the holder is no longer tied to a
                // position.
                onRemoveItem.invoke(viewHolder.getAdapterPosition());
            }
        });
        return viewHolder;
    }
}
