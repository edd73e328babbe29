/*
 * Shows groups in a RecyclerView, one row per GroupItem in a list shared with the caller. Each row
 * gets a stable id made from its database id. Every row is bound by GroupViewHolder, which sets
 * the title, an icon for shared or regular groups, and a count of nested hosts. setContainers
 * replaces the rows by changing the shared list in place.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;
import com.server.auditor.ssh.client.icons.IconResolver;
import com.server.auditor.ssh.client.sftp.adapters.BaseContainerAdapter;
import com.server.auditor.ssh.client.views.holders.BaseViewHolder;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class GroupListAdapter extends BaseContainerAdapter<BaseViewHolder<?>> {
    /**
     * This is the caller's own list object, not a copy, so changes made here or by the caller
     * affect each other.
     */
    private final ArrayList<GroupItem> containerList;

    static {
        // Builds one Companion when the class loads. Companion holds no state.
        new Companion(null);
    }

    public GroupListAdapter(ArrayList<GroupItem> containerList) {
        super();
        this.containerList = containerList;
        // Stable ids let RecyclerView match rows to groups across updates. The ids come from
        // groupItemId.
        setHasStableIds(true);
    }

    // Default-arguments constructor: bit 0 of the mask replaces the list with an empty one
    public GroupListAdapter(ArrayList<GroupItem> containerList, int defaultsMask, DefaultConstructorMarker marker) {
        this((defaultsMask & 1) != 0 ? new ArrayList<>() : containerList);
    }

    @Override
    public int getItemCount() {
        return containerList.size();
    }

    @Override
    public long getItemId(int position) {
        return groupItemId(containerList.get(position).getGroup());
    }

    private long groupItemId(GroupDBModel groupDBModel) {
        // For example, database id 42 gives the hash of "group42". The mixed adapter uses the same
        // prefix, so a group gets the same id in both lists.
        return ("group" + groupDBModel.getIdInDatabase()).hashCode();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<?> holder, int position) {
        GroupItem item = containerList.get(position);

        // onCreateViewHolder only ever creates GroupViewHolder, so this throws only if a holder
        // from somewhere else is passed in.
        if (holder instanceof GroupViewHolder)
            ((GroupViewHolder) holder).bind(item, isSelected(position));
        else
            throw new IllegalArgumentException("Incorrect usage of this adapter class.");
    }

    @Override
    public int getItemViewType(int position) {
        // The type is passed through from the item, but onCreateViewHolder ignores it.
        return containerList.get(position).getViewType();
    }

    @Override
    public BaseViewHolder<?> onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself. The parent only
        // supplies the layout params.
        View view = layoutInflater.inflate(R.layout.shared_group_item_layout, parent, false);
        return new GroupViewHolder(view);
    }

    public final void setContainers(List<GroupItem> list) {
        // If list is containerList itself, clear empties both and the adapter ends up empty. No
        // change notification is sent from here.
        containerList.clear();
        containerList.addAll(list);
    }

    public static final class GroupViewHolder extends BaseViewHolder<GroupItem> {
        public GroupViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(GroupItem item, boolean selected) {
            Context context = itemView.getContext();
            GroupDBModel groupDBModel = item.getGroup();
            TextView headerView = itemView.findViewById(ViewIds.header_text);
            headerView.setText(groupDBModel.getTitle());

            // A group's shared flag decides between the shared and regular icons.
            if (item.getGroup().isShared())
                ((AppCompatImageView) itemView.findViewById(ViewIds.swivel_check))
                                .setImageDrawable(IconResolver.sharedIcon.getDrawable(context));
            else
                ((AppCompatImageView) itemView.findViewById(ViewIds.swivel_check))
                                .setImageDrawable(IconResolver.regularIcon.getDrawable(context));

            String template = context.getResources().getString(R.string.hosts_plurals);
            // MessageFormat formats the count with the locale's grouping before putting it into
            // the template. For example, 1500 becomes "1,500" in an English locale.
            String footerText = MessageFormat.format(template, groupDBModel.getCountAllNestedHosts());
            TextView footerView = itemView.findViewById(ViewIds.footer_text);
            footerView.setText(footerText);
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
