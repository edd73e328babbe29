/*
 * Shows hosts and groups in one RecyclerView, backed by a list of GroupListItem shared with the
 * caller. Stable ids come from the item kind plus its id. The view type from each item picks
 * HostViewHolder or MixedGroupViewHolder, and onBindViewHolder checks that the holder and the item
 * agree. Host rows show an OS icon and a footer that is hidden when empty. Group rows show a
 * shared or regular icon and a nested host count.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupListItem;
import com.server.auditor.ssh.client.fragments.hostngroups.HostItem;
import com.server.auditor.ssh.client.icons.IconResolver;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.sftp.adapters.BaseContainerAdapter;
import com.server.auditor.ssh.client.utils.groupmanager.HostFooterFormatter;
import com.server.auditor.ssh.client.views.holders.BaseViewHolder;

import java.text.MessageFormat;
import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Adapter that displays hosts and groups in one list.
 */
public final class MixedHostGroupAdapter extends BaseContainerAdapter<BaseViewHolder<?>> {
    /**
     * The caller's list object is used directly and not copied.
     */
    private final ArrayList<GroupListItem> containerList;

    static {
        // Builds one stateless Companion when the class loads.
        new Companion(null);
    }

    public MixedHostGroupAdapter(ArrayList<GroupListItem> containerList) {
        super();
        this.containerList = containerList;
        // Stable ids depend on getItemId giving each host and group its own value.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return containerList.size();
    }

    @Override
    public long getItemId(int position) {
        GroupListItem item = containerList.get(position);
        // Items that are neither hosts nor groups get RecyclerView.NO_ID.
        if (item instanceof HostItem) {
            return hostItemId(((HostItem) item).getHost());
        } else if (item instanceof GroupItem) {
            return groupItemId(((GroupItem) item).getGroup());
        } else {
            return RecyclerView.NO_ID;
        }
    }

    private long hostItemId(Host host) {
        // The different prefixes keep a host and a group with the same number apart. For example,
        // host 7 hashes "host7" and group 7 hashes "group7".
        return ("host" + host.getId()).hashCode();
    }

    private long groupItemId(GroupDBModel groupDBModel) {
        return ("group" + groupDBModel.getIdInDatabase()).hashCode();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<?> holder, int position) {
        GroupListItem item = containerList.get(position);

        // A holder made for one kind must receive an item of that kind. A host item given to a
        // group holder, or the reverse, throws.
        if (holder instanceof HostViewHolder && item instanceof HostItem) {
            ((HostViewHolder) holder).bind((HostItem) item, isSelected(position));
        } else if (holder instanceof MixedGroupViewHolder && item instanceof GroupItem) {
            ((MixedGroupViewHolder) holder).bind((GroupItem) item, isSelected(position));
        } else {
            throw new IllegalArgumentException("Incorrect usage of this adapter class.");
        }
    }

    @Override
    public BaseViewHolder<?> onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Both holder kinds use the same layout and fill the same header, icon and footer ids.
        View view = layoutInflater.inflate(R.layout.simple_host_item_layout, parent, false);

        // View type 0 means a host row and 1 means a group row. Any other value throws.
        switch (viewType) {
            case 0:
                return new HostViewHolder(view);
            case 1:
                return new MixedGroupViewHolder(view);
            default:
                throw new IllegalArgumentException("Incorrect usage of this adapter class.");
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each item's type must be 0 or 1, or onCreateViewHolder throws.
        return containerList.get(position).getViewType();
    }


    public static final class HostViewHolder extends BaseViewHolder<HostItem> {
        /**
         * Each holder has one formatter, reused on every bind.
         */
        private HostFooterFormatter footerFormatter = new HostFooterFormatter();

        public HostViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(HostItem item, boolean selected) {
            Context context = itemView.getContext();
            Host host = item.getHost();

            TextView headerView = itemView.findViewById(ViewIds.header_text);
            headerView.setText(host.getHeaderText());
            ((AppCompatImageView) itemView.findViewById(ViewIds.swivel_check))
                            .setImageDrawable(IconResolver.forOsType(host.getOsModelType()).getDrawable(context));

            SpannableStringBuilder footerText = footerFormatter.format(host, "");
            TextView footerView = itemView.findViewById(ViewIds.footer_text);
            footerView.setText(footerText);

            // Visibility is set on both branches because a recycled holder keeps the visibility
            // from its previous bind. An empty footer collapses the row to just the header.
            if (TextUtils.isEmpty(footerText)) {
                TextView footerView2 = itemView.findViewById(ViewIds.footer_text);
                footerView2.setVisibility(View.GONE);
            } else {
                TextView footerView2 = itemView.findViewById(ViewIds.footer_text);
                footerView2.setVisibility(View.VISIBLE);
            }
        }
    }

    public static final class MixedGroupViewHolder extends BaseViewHolder<GroupItem> {

        public MixedGroupViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(GroupItem item, boolean selected) {
            Context context = itemView.getContext();
            GroupDBModel groupDBModel = item.getGroup();
            TextView headerView = itemView.findViewById(ViewIds.header_text);
            headerView.setText(groupDBModel.getTitle());

            if (item.getGroup().isShared())
                ((AppCompatImageView) itemView.findViewById(ViewIds.swivel_check))
                                .setImageDrawable(IconResolver.sharedIcon.getDrawable(context));
            else
                ((AppCompatImageView) itemView.findViewById(ViewIds.swivel_check))
                                .setImageDrawable(IconResolver.regularIcon.getDrawable(context));

            String template = context.getResources().getString(R.string.hosts_plurals);
            // The count is formatted by MessageFormat with locale grouping, then put into the
            // hosts_plurals template.
            String nestedHostsText = MessageFormat.format(template, groupDBModel.getCountAllNestedHosts());
            TextView footerView = itemView.findViewById(ViewIds.footer_text);
            footerView.setText(nestedHostsText);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
