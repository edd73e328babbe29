/*
 * Base for RecyclerView adapters that tracks row selection by adapter position in a sparse map of
 * flags.
 */
package com.server.auditor.ssh.client.sftp.adapters;

import android.util.SparseBooleanArray;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list adapter that keeps which of its rows are selected.
 */
public abstract class BaseContainerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final SparseBooleanArray selected = new SparseBooleanArray();

    /**
     * Positions never stored read as false.
     */
    protected boolean isSelected(int position) {
        return selected.get(position);
    }
}
