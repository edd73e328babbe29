/*
 * A RecyclerView adapter that shows one row per MemberItem. Each row is inflated from
 * expired_member_item_layout and shows the member's email in member_email. The adapter owns the
 * list and exposes it through getMembers for callers to fill.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class MembersAdapter extends RecyclerView.Adapter<PromoViewHolder> {

    @NotNull
    private final ArrayList<MemberItem> members = new ArrayList<>();

    /**
     * Returns the live list, not a copy; edits show on screen only after one of the adapter's
     * notify methods is called.
     */
    public final ArrayList<MemberItem> getMembers() {
        return members;
    }

    @Override
    public void onBindViewHolder(PromoViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // position ranges from 0 to getItemCount() - 1, so it always indexes the current list.
        MemberItem item = members.get(position);
        Intrinsics.checkExpressionValueIsNotNull(item, "list[position]");
        View itemView = holder.itemView;
        Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
        // The text view is looked up on every bind, because the holder keeps no view references.
        AppCompatTextView tvEmail = (AppCompatTextView)itemView.findViewById(ViewIds.member_email);
        tvEmail.setText(item.getEmail());
    }

    public int getItemCount() {
        return members.size();
    }

    @NonNull
    public PromoViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // attachToRoot is false because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.expired_member_item_layout, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(pare…      false\n            )");
        return new PromoViewHolder(view);
    }
}
