package com.server.auditor.ssh.client.adapters.bonjour;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ui.connections.bonjour.items.BonjourItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the services that the Bonjour picker found.
 */
public class BonjourServicesAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<BonjourItem> items = new ArrayList<>();

    public BonjourServicesAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<BonjourItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BonjourItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : inflater.inflate(R.layout.simple_list_item, parent, false));
        view.setText(getItem(position).getTitle());
        return view;
    }
}
