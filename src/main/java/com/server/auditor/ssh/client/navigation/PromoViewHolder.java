/*
 * Plain RecyclerView holder for an inflated row that rejects a null view; adapters look up child
 * views themselves.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class PromoViewHolder extends RecyclerView.ViewHolder {
    public PromoViewHolder(View view) {
        super(view);
        Intrinsics.checkParameterIsNotNull(view, "itemView");
    }
}
