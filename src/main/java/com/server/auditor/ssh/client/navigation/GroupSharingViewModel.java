/*
 * Holds the state behind the group sharing and host moving screens and drives them through
 * GroupSharingView callbacks. One of the four open methods must run first: each stores the view
 * and loads the target group, then either starts sharing through HostGroupsFragmentHelper or
 * builds the host lists for a move. Work that needs the user's confirmation is kept in
 * pendingAction and run later by onPendingConfirm or onMoveAndShareClicked. The bind methods hand
 * the stored group and host lists to whichever screen asks, and values from an earlier flow remain
 * until overwritten.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsFragmentHelper;
import com.server.auditor.ssh.client.fragments.hostngroups.SharedGroupData;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class GroupSharingViewModel extends ViewModel {
    private GroupSharingView mainView;
    private GroupDBModel sharingGroup;

    private HostGroupsFragmentHelper sharingHelper;

    /**
     * Deferred step set by the sharing callbacks or the prepare methods and run only when the view
     * confirms; each new flow overwrites the previous one.
     */
    private Function0<Unit> pendingAction;

    private List<? extends Host> hostsToMove;
    /**
     * Set only by prepareChainMove and read by bindMoveChainsView and bindMoveChainHostsView.
     */
    private List<? extends Host> chainHosts;

    private final HostGroupsFragmentHelper.SharingCallbacks createLocalCallbacks() {
        return new HostGroupsFragmentHelper.SharingCallbacks() {

            @Override
            public void onRefreshRequested(Function0<Unit> continuation) {
                // Local sharing waits for the view: the continuation is stored and runs only when
                // the refreshed screen confirms through onPendingConfirm or onMoveAndShareClicked.
                pendingAction = continuation;
                mainView.onRefresh();
            }

            @Override
            public void onHostsSelected(Long[] hosts, Function0<Unit> continuation) {
                pendingAction = continuation;

                SAFactory saFactory = SAFactory.getInstance();

                final HostsDBAdapter adapter = saFactory.getHostDBAdapter();

                final List<Host> selectedHosts = new ArrayList<>(hosts.length);
                // Ids are resolved to Host models now so the listing screen can show them before
                // anything is moved.
                for (Long id : hosts) {
                    selectedHosts.add(adapter.getApplicationModel(id));
                }
                hostsToMove = selectedHosts;

                mainView.onCancel();
            }
        };
    }

    private final HostGroupsFragmentHelper.SharingCallbacks createOnlineCallbacks() {
        return new HostGroupsFragmentHelper.SharingCallbacks() {

            @Override
            public void onRefreshRequested(Function0<Unit> continuation) {
                // Online sharing has no refresh screen, so the helper's next step runs at once
                // instead of waiting for confirmation.
                continuation.invoke();
            }

            @Override
            public void onHostsSelected(Long[] hosts, Function0<Unit> continuation) {
                pendingAction = continuation;

                SAFactory saFactory = SAFactory.getInstance();

                final HostsDBAdapter adapter = saFactory.getHostDBAdapter();

                final List<Host> selectedHosts = new ArrayList<>(hosts.length);
                for (Long id : hosts) {
                    selectedHosts.add(adapter.getApplicationModel(id));
                }
                hostsToMove = selectedHosts;

                mainView.onCancel();
            }
        };
    }

    private final void setupSharingHelperLocal() {
        sharingHelper = new HostGroupsFragmentHelper();
        sharingHelper.startSharing(sharingGroup, true, createLocalCallbacks(), createShareResultCallback());
    }

    private final void setupSharingHelperOnline() {
        sharingHelper = new HostGroupsFragmentHelper();
        sharingHelper.shareSilently(sharingGroup, createOnlineCallbacks(), createShareResultCallback());
    }

    private final HostGroupsFragmentHelper.ShareResultCallback createShareResultCallback() {
        return new HostGroupsFragmentHelper.ShareResultCallback() {

            @Override
            public void onShareConfirmed(SharedGroupData shareModel) {
                AnalyticsTracker.getInstance().trackGroupShared();
                GroupDBModel groupDBModel = sharingGroup;
                // Recounts the group's hosts, nested groups included, so the stored group carries
                // the current total before the full sync starts and progress is shown.
                int countNestedHosts = countHostsInGroup(sharingGroup.getIdInDatabase());
                groupDBModel.setCountAllNestedHosts(countNestedHosts);
                SAFactory saFactory = SAFactory.getInstance();
                saFactory.getSyncManager().startFullSync();
                mainView.showProgress();
            }

            @Override
            public void onShareError(String message) {
                mainView.showError(message);
            }
        };
    }

    public void onCancelClicked() {
        mainView.onSharingCancelled();
    }

    public void onDoneClicked() {
        mainView.onConfirm();
    }

    public void onLearnMore() {
        // Resolves the learn-more string through the application context and passes it to
        // showEmail; how it is opened is up to the view.
        String link = TermiusApplication.getTermiusAppContext().getString(R.string.chain_sharing_learn_more_link);
        mainView.showEmail(link);
    }

    public void onPendingConfirm() {
        // Read into a local and null-checked, so calling this before any flow has set an action
        // does nothing.
        final Function0<Unit> action = pendingAction;
        if (action != null) {
            action.invoke();
        }
    }

    public void onMoveAndShareClicked() {
        // Runs the same stored action as onPendingConfirm.
        final Function0<Unit> action = pendingAction;
        if (action != null) {
            action.invoke();
        }
    }

    public void openSharing(GroupSharingView view, long groupId) {
        mainView = view;

        SAFactory saFactory = SAFactory.getInstance();
        // The id must match a stored group: the result is cast and dereferenced on the next line,
        // so a missing group fails here.
        sharingGroup = (GroupDBModel) saFactory.getGroupDBAdapter().getItemByLocalId(groupId);
        sharingGroup.setCountAllNestedHosts(countHostsInGroup(groupId));
        setupSharingHelperLocal();
    }

    private final void prepareMoveHosts(List<Long> hostIds) {
        // The move itself is deferred: hosts are reassigned only when the view confirms, while the
        // display list below is filled right away.
        pendingAction = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                runMoveHosts();
                return Unit.INSTANCE;
            }

            private final void runMoveHosts() {
                for (long id : hostIds) {
                    SAFactory saFactory = SAFactory.getInstance();

                    final HostDBModel hostDBModel = saFactory.getHostDBAdapter().getItemByLocalId(id);
                    // Each host is pointed at the loaded group and pushed through the hosts API
                    // adapter one at a time; onRetry fires once after the loop.
                    hostDBModel.setGroupId(sharingGroup.getIdInDatabase());

                    SAFactory saFactory2 = SAFactory.getInstance();
                    saFactory2.getHostsApiAdapter().putItem(hostDBModel);
                }
                mainView.onRetry();
            }
        };

        SAFactory saFactory = SAFactory.getInstance();
        final HostsDBAdapter adapter = saFactory.getHostDBAdapter();

        final List<Host> moveList = new ArrayList<>(hostIds.size());
        for (long id : hostIds) {
            moveList.add(adapter.getApplicationModel(id));
        }
        hostsToMove = moveList;

        mainView.onCancel();
    }

    public void openMoveHosts(GroupSharingView view, long groupId, List<Long> hostsToMoveIdList) {
        mainView = view;

        SAFactory saFactory = SAFactory.getInstance();
        sharingGroup = (GroupDBModel) saFactory.getGroupDBAdapter().getItemByLocalId(groupId);
        sharingGroup.setCountAllNestedHosts(countHostsInGroup(groupId));
        prepareMoveHosts(hostsToMoveIdList);
    }

    public void openMoveChain(GroupSharingView view, long groupId, List<Long> hostsWithChainIdList, List<Long> hostsToMoveIdList, Host host) {
        mainView = view;

        SAFactory saFactory = SAFactory.getInstance();
        sharingGroup = (GroupDBModel) saFactory.getGroupDBAdapter().getItemByLocalId(groupId);
        prepareChainMove(hostsWithChainIdList, hostsToMoveIdList, host);
    }

    public void openSharingOnline(GroupSharingView view, long groupId) {
        mainView = view;

        SAFactory saFactory = SAFactory.getInstance();
        sharingGroup = (GroupDBModel) saFactory.getGroupDBAdapter().getItemByLocalId(groupId);
        sharingGroup.setCountAllNestedHosts(countHostsInGroup(groupId));
        setupSharingHelperOnline();
    }

    public void bindGroupSelectedView(GroupSharingSimpleView view) {
        view.onGroupSelected(sharingGroup);
    }

    public void bindSuccessView(GroupSharingSuccessView view) {
        view.onGroupClicked(sharingGroup);
    }

    public void bindSharingListener(GroupSharingListener view) {
        List<? extends Host> hosts;
        // Screens get an empty list rather than null when no hosts were selected, as in plain
        // sharing before onHostsSelected runs.
        if (hostsToMove == null) {
            hosts = Collections.emptyList();
        } else {
            hosts = hostsToMove;
        }
        view.onSharingGroupLoaded(sharingGroup, hosts);
    }

    public void bindMoveChainsView(MoveHostChainsView view) {
        List<? extends Host> chains = chainHosts;
        List<? extends Host> hosts = hostsToMove;

        // Only prepareChainMove sets chainHosts, so without a chain move the view is not called at
        // all.
        if (chains != null && hosts != null) {
            view.onMoveHostsConfirmed(sharingGroup, chains, hosts);
        }
    }

    public void bindMoveChainHostsView(MoveChainHostsView view) {
        List<? extends Host> hosts = chainHosts;

        // Falls back from chain hosts to hosts to move to an empty list, so the view always
        // receives a non-null list.
        if (hosts == null) {
            hosts = hostsToMove;
        }

        if (hosts == null) {
            hosts = Collections.emptyList();
        }

        view.onGroupHostsLoaded(sharingGroup, hosts);
    }

    // Counts hosts in the group and, recursively, in all of its nested groups
    private final int countHostsInGroup(long groupId) {
        int countHostsInGroup;

        SAFactory saFactory = SAFactory.getInstance();
        final HostsDBAdapter hostsDBAdapter = saFactory.getHostDBAdapter();
        // Counts non-deleted hosts directly in this group. Example: a group with 2 hosts and
        // subgroups holding 3 and 0 hosts, the latter with its own subgroup of 1, totals 2 + 3 + 0
        // + 1 = 6.
        countHostsInGroup = hostsDBAdapter.getItemsCountWhichNotDeleted(groupId);

        SAFactory saFactory2 = SAFactory.getInstance();
        final List<GroupDBModel> groups = saFactory2.getGroupDBAdapter().getItemsListByGroupId(groupId);

        for (SyncableModel group : groups) {
            countHostsInGroup += countHostsInGroup(group.getIdInDatabase());
        }

        return countHostsInGroup;
    }

    private final void prepareChainMove(List<Long> hostsWithChainIds, List<Long> hostsToMoveIds, Host host) {
        SAFactory saFactory = SAFactory.getInstance();
        final HostsDBAdapter adapter = saFactory.getHostDBAdapter();

        List<Host> chainList = new ArrayList<>(hostsWithChainIds.size());
        for (long id : hostsWithChainIds) {
            chainList.add(adapter.getApplicationModel(id));
        }

        // The optional extra host is appended after the looked-up ones, so when present it is last
        // in chainHosts.
        if (host != null) {
            chainList.add(host);
        }

        chainHosts = chainList;

        List<Host> moveList = new ArrayList<>(hostsToMoveIds.size());
        for (long id : hostsToMoveIds) {
            moveList.add(adapter.getApplicationModel(id));
        }

        hostsToMove = moveList;

        // Defers the move like prepareMoveHosts, but each host is also added through a
        // HostGroupsFragmentHelper together with the group's shared flag.
        pendingAction = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                runMoveChainHosts();
                return Unit.INSTANCE;
            }

            private final void runMoveChainHosts() {
                final HostGroupsFragmentHelper fragmentHelper = new HostGroupsFragmentHelper();
                for (long id : hostsToMoveIds) {
                    SAFactory saFactory = SAFactory.getInstance();

                    final HostDBModel hostDBModel = saFactory.getHostDBAdapter().getItemByLocalId(id);
                    hostDBModel.setGroupId(sharingGroup.getIdInDatabase());

                    SAFactory saFactory2 = SAFactory.getInstance();
                    saFactory2.getHostsApiAdapter().putItem(hostDBModel);

                    // One helper instance serves the whole loop, and each host is added only after
                    // its group change has been put.
                    fragmentHelper.addHost(id, sharingGroup.isShared());
                }
                mainView.onRetry();
            }
        };

        // Dismisses the view rather than cancelling as prepareMoveHosts does; the stored action
        // waits for the next confirmation.
        mainView.onDismiss();
    }
}
