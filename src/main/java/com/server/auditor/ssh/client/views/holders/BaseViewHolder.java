/*
 * A base for list rows: it passes the row view up to RecyclerView's holder and asks each subclass
 * to fill that row from one item.
 */
package com.server.auditor.ssh.client.views.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list row that shows one item of type T.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * A subclass fills its row from the item, and selected tells it whether to show the row as
     * chosen.
     */
    public abstract void bind(T item, boolean selected);
}
