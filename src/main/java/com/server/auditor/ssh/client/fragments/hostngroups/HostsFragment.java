/*
 * Keeps one list, items, which the adapter reads directly; refresh clears and refills it from the
 * store for the current groupId and then tells the adapter. A null groupId means the top level.
 * Moving between groups only changes groupId and calls refresh, and the back callback climbs to
 * the parent only while a group is open. refresh runs on each resume, on RefreshEvent while
 * started, on group changes reported through GroupCallback, and on the sharing screen's OK.
 * Editors replace this fragment in content_frame on the back stack, so returning resumes it and
 * reloads.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.common.sorting.GroupTitleComparator;
import com.server.auditor.ssh.client.adapters.common.sorting.HostAliasComparator;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.editor.GroupEditorFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.navigation.GroupSharingActivity;
import com.server.auditor.ssh.client.navigation.MixedHostGroupAdapter;
import com.server.auditor.ssh.client.ssh.terminal.SshTerminalActivity;
import com.server.auditor.ssh.client.ui.group.CreateGroupFragment;
import com.server.auditor.ssh.client.ui.group.EditGroupFragment;
import com.server.auditor.ssh.client.ui.host.CreateHostFragment;
import com.server.auditor.ssh.client.ui.host.DuplicateHostFragment;
import com.server.auditor.ssh.client.ui.host.EditHostFragment;
import com.server.auditor.ssh.client.ui.local.ChangeAndConnectFragment;
import com.server.auditor.ssh.client.ui.local.CreateLocalFragment;
import com.server.auditor.ssh.client.ui.local.EditLocalFragment;
import com.server.auditor.ssh.client.utils.groupmanager.GroupSyncController;
import com.server.auditor.ssh.client.utils.EventBus;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's hosts list: the groups and hosts of the current group. A tap on a group opens
 * it, a tap on a host opens its terminal; back goes up to its parent. The add button opens the editors of a new host, group or local
 * terminal in the current group; a long press opens an item's menu.
 */
public class HostsFragment extends Fragment implements GroupEditorFragment.GroupCallback {

    /**
     * The same list instance lasts as long as the fragment because the adapter holds it; only its
     * contents change.
     */
    private final ArrayList<GroupListItem> items = new ArrayList<>();
    private final MixedHostGroupAdapter adapter = new MixedHostGroupAdapter(items);
    private final HostGroupsFragmentHelper groupsHelper = new HostGroupsFragmentHelper();
    /**
     * Passed to the create editors so new items land in the group being shown.
     */
    private Long groupId = null;

    /**
     * Starts disabled; refresh enables it only when a group is open, so at the top level back goes
     * to the next handler.
     */
    private final OnBackPressedCallback upCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            // A group deleted meanwhile reads as null, and back then opens the top level. Example:
            // inside group 9 whose parent is 5, back opens 5; inside 5, whose parent is null, back
            // opens the top level.
            GroupDBModel group = SAFactory.getInstance().getGroupDBAdapter().getItemByLocalId(groupId);
            openGroup(group == null ? null : group.getParentGroupId());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tied to this fragment's lifecycle, so the callback gets back presses only while the
        // fragment is started; while an editor replaces it, back pops the editor instead.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, upCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hosts_fragment_layout, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Listeners are set as rows attach and read the position at click time, so a tap maps to
        // what items holds now.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(v -> onItemClick(items.get(recyclerView.getChildAdapterPosition(v))));
                view.setOnLongClickListener(v -> showItemMenu(v, items.get(recyclerView.getChildAdapterPosition(v))));
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Cleared on detach, so views waiting for reuse hold no listener.
                view.setOnClickListener(null);
                view.setOnLongClickListener(null);
            }
        });
        view.findViewById(R.id.floating_action_button).setOnClickListener(this::showAddMenu);
        return view;
    }

    private void showAddMenu(View anchor) {
        PopupMenu menu = new PopupMenu(requireContext(), anchor);
        menu.inflate(R.menu.hosts_add_menu);
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.new_host_item) {
                openEditor(CreateHostFragment.newInstance(groupId));
            } else if (item.getItemId() == R.id.new_group_item) {
                openEditor(CreateGroupFragment.newInstance(groupId));
            } else {
                openEditor(CreateLocalFragment.newInstance(groupId));
            }
            return true;
        });
        menu.show();
    }

    // Hosts can be edited and duplicated (local terminals only edited), groups edited and deleted;
    // a top-level group shared when the user may share.
    private boolean showItemMenu(View anchor, GroupListItem item) {
        PopupMenu menu = new PopupMenu(requireContext(), anchor);
        menu.inflate(R.menu.list_item_menu);
        boolean isGroup = item instanceof GroupItem;
        // Evaluated only for hosts; the && keeps a group row from being cast to HostItem.
        boolean isLocal = !isGroup && ((HostItem) item).getHost().getType() == ConnectionType.local;
        menu.getMenu().findItem(R.id.duplicate).setVisible(!isGroup && !isLocal);
        menu.getMenu().findItem(R.id.delete).setVisible(isGroup);
        // Offered for top-level groups only, and only when storage allows sharing.
        menu.getMenu().findItem(R.id.share).setVisible(isGroup && ((GroupItem) item).getGroup().getParentGroupId() == null
                && TermiusStorage.getInstance().isSharingAllowed());
        menu.setOnMenuItemClickListener(menuItem -> {
            if (isGroup) {
                GroupDBModel group = ((GroupItem) item).getGroup();
                if (menuItem.getItemId() == R.id.edit) {
                    openEditor(EditGroupFragment.newInstance(group.getIdInDatabase()));
                } else if (menuItem.getItemId() == R.id.share) {
                    GroupSharingActivity.launcher.openSharingScreen(requireActivity(), group);
                } else {
                    // The fragment passes itself as a GroupCallback, whose onGroupChanged reloads
                    // the list.
                    new GroupSyncController(requireActivity(), this, SAFactory.getInstance().getSyncManager())
                            .deleteGroups(List.of(group), groupId, true);
                }
            } else {
                Host host = ((HostItem) item).getHost();
                if (menuItem.getItemId() == R.id.duplicate) {
                    openEditor(DuplicateHostFragment.forConnection(host));
                } else {
                    openEditor(isLocal ? EditLocalFragment.forConnection(host) : EditHostFragment.forConnection(host));
                }
            }
            return true;
        });
        menu.show();
        return true;
    }

    private void openEditor(Fragment editor) {
        // replace stops this fragment, and addToBackStack lets back return to it, where onResume
        // reloads the list.
        getParentFragmentManager().beginTransaction().replace(R.id.content_frame, editor)
                .addToBackStack(null).commit();
    }

    // The main screen hands on the sharing screen's answer (request 777): a shared group is shown so.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other requests, and a sharing screen closed without OK, change nothing.
        if (requestCode == 777 && resultCode == Activity.RESULT_OK) {
            refresh();
        }
    }

    @Override
    public void onGroupChanged(Long groupId) {
        refresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered from start to stop; events posted while stopped are missed, and the refresh
        // in onResume covers them.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the list comes back, for example after an editor closes.
        refresh();
    }

    @Override
    public void onStop() {
        EventBus.getInstance().unregister(this);
        super.onStop();
    }

    /**
     * MAIN delivers on the main thread even when the post comes from a worker thread, which
     * refresh needs because it touches the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHostsChanged(HostGroupsFragmentHelper.RefreshEvent event) {
        refresh();
    }

    private void onItemClick(GroupListItem item) {
        if (item instanceof GroupItem) {
            openGroup(((GroupItem) item).getGroup().getIdInDatabase());
            return;
        }
        Host host = ((HostItem) item).getHost();
        // A local terminal whose shell isn't there is offered a change of shell, saved as a new host.
        if (host.getType() == ConnectionType.local && !new File(String.valueOf(host.getLocalProperties().getLocalPath())).canExecute()) {
            openEditor(ChangeAndConnectFragment.forConnection(host));
        } else {
            SshTerminalActivity.connect(requireContext(), host);
        }
    }

    /**
     * A null id opens the top level.
     */
    private void openGroup(Long id) {
        groupId = id;
        refresh();
    }

    // Reads the current group's groups and hosts again, each sorted by its title.
    void refresh() {
        // Read once and reused for every group's count, instead of one store read per group.
        HostGroupsData fullData = groupsHelper.fullData();
        List<GroupDBModel> groups = SAFactory.getInstance().getGroupDBAdapter().getItemsListByGroupId(groupId);
        groups.sort(new GroupTitleComparator());
        List<Host> hosts = new ArrayList<>();
        // Each row is read again as an application Host by its id, the model that the rows and the
        // terminal take.
        for (HostDBModel model : SAFactory.getInstance().getHostDBAdapter().getItemsListByGroupId(groupId)) {
            hosts.add(SAFactory.getInstance().getHostDBAdapter().getApplicationModel(model.getIdInDatabase()));
        }
        hosts.sort(new HostAliasComparator());
        items.clear();
        for (GroupDBModel group : groups) {
            HostGroupsData groupData = new HostGroupsData();
            groupsHelper.fillGroupData(group, groupData, fullData);
            // Counts hosts at any depth: a group with 2 hosts and a subgroup holding 3 shows 5.
            group.setCountAllNestedHosts(groupData.getHostList().size());
            items.add(new GroupItem(group));
        }
        // Groups come first, then hosts, and each part keeps its own sort.
        for (Host host : hosts) {
            items.add(new HostItem(host));
        }
        // The whole list was rebuilt, so every row is bound again.
        adapter.notifyDataSetChanged();
        upCallback.setEnabled(groupId != null);
    }
}
