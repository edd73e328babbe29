/*
 * Keeps its own list of hosts, filled by setHosts or grown one at a time by addHost, and binds
 * each host to a row inflated with the stored context. Each row shows an icon chosen from the
 * host's OS model type and the host's header text. A click on a row hands the host bound to it to
 * the consumer given at construction.
 */
package com.server.auditor.ssh.client.adapters.common.chaining;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.icons.IconResolver;
import com.server.auditor.ssh.client.models.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Shows the hosts of a chain as icon plus header rows, newest added host at the top; a tapped row's
 * host goes to the listener.
 */
public class HostListAdapter extends RecyclerView.Adapter<HostListAdapter.HostViewHolder> {

    /**
     * Owned list: setHosts copies the given hosts into it rather than keeping the caller's list,
     * so later changes to that list don't reach the adapter.
     */
    private List<Host> hosts = new ArrayList<>();
    private Context context;
    private final Consumer<Host> onHostClick;

    public HostListAdapter(Context context, Consumer<Host> onHostClick) {
        this.context = context;
        this.onHostClick = onHostClick;
    }

    public void setHosts(List<Host> hosts) {
        this.hosts.clear();
        this.hosts.addAll(hosts);
    }

    @Override
    public int getItemCount() {
        return hosts.size();
    }

    public void clear() {
        // The size is read before clearing so the removal notice covers the old rows; read
        // afterwards it would be zero and report nothing.
        int historySize = hosts.size();
        hosts.clear();
        notifyItemRangeRemoved(0, historySize);
    }

    public void addHost(Host host) {
        // Inserting at index 0 shifts every existing host down by one, and notifyDataSetChanged
        // then rebinds all rows.
        hosts.add(0, host);
        notifyDataSetChanged();
    }

    @Override
    public HostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.chaining_hosts_list_item, parent, false);
        return new HostViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(HostViewHolder holder, int position) {
        Host currentHost = hosts.get(position);
        Drawable drawable = IconResolver.forOsType(currentHost.getOsModelType()).getDrawable(context);
        holder.imageView.setImageDrawable(drawable);
        holder.headerText.setText(currentHost.getHeaderText());
        // The listener captures this host, so each rebinding replaces it with the host now at that
        // position.
        holder.itemView.setOnClickListener(v -> onHostClick.accept(currentHost));
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a host's id changes whenever addHost shifts it down.
        return position;
    }

    public class HostViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView headerText;

        public HostViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.hostImageView);
            headerText = itemView.findViewById(R.id.hostTextView);
        }
    }
}
