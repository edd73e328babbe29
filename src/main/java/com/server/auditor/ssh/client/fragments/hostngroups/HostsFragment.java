package com.server.auditor.ssh.client.fragments.hostngroups;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.common.sorting.GroupTitleComparator;
import com.server.auditor.ssh.client.adapters.common.sorting.HostAliasComparator;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.navigation.MixedHostGroupAdapter;
import com.server.auditor.ssh.client.utils.EventBus;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's hosts list: the groups and hosts of the current group. A tap on a group opens
 * it; back goes up to its parent.
 */
public class HostsFragment extends Fragment {

    private final ArrayList<GroupListItem> items = new ArrayList<>();
    private final MixedHostGroupAdapter adapter = new MixedHostGroupAdapter(items);
    private final HostGroupsFragmentHelper groupsHelper = new HostGroupsFragmentHelper();
    private Long groupId = null;

    private final OnBackPressedCallback upCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            GroupDBModel group = SAFactory.getInstance().getGroupDBAdapter().getItemByLocalId(groupId);
            openGroup(group == null ? null : group.getParentGroupId());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requireActivity().getOnBackPressedDispatcher().addCallback(this, upCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.hosts_fragment_layout, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(v -> onItemClick(items.get(recyclerView.getChildAdapterPosition(v))));
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setOnClickListener(null);
            }
        });
        return recyclerView;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getInstance().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onStop() {
        EventBus.getInstance().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHostsChanged(HostGroupsFragmentHelper.RefreshEvent event) {
        refresh();
    }

    private void onItemClick(GroupListItem item) {
        if (item instanceof GroupItem) {
            openGroup(((GroupItem) item).getGroup().getIdInDatabase());
        }
    }

    private void openGroup(Long id) {
        groupId = id;
        refresh();
    }

    // Reads the current group's groups and hosts again, each sorted by its title.
    void refresh() {
        HostGroupsData fullData = groupsHelper.fullData();
        List<GroupDBModel> groups = SAFactory.getInstance().getGroupDBAdapter().getItemsListByGroupId(groupId);
        groups.sort(new GroupTitleComparator());
        List<Host> hosts = new ArrayList<>();
        for (HostDBModel model : SAFactory.getInstance().getHostDBAdapter().getItemsListByGroupId(groupId)) {
            hosts.add(SAFactory.getInstance().getHostDBAdapter().getApplicationModel(model.getIdInDatabase()));
        }
        hosts.sort(new HostAliasComparator());
        items.clear();
        for (GroupDBModel group : groups) {
            HostGroupsData groupData = new HostGroupsData();
            groupsHelper.fillGroupData(group, groupData, fullData);
            group.setCountAllNestedHosts(groupData.getHostList().size());
            items.add(new GroupItem(group));
        }
        for (Host host : hosts) {
            items.add(new HostItem(host));
        }
        adapter.notifyDataSetChanged();
        upCallback.setEnabled(groupId != null);
    }
}
