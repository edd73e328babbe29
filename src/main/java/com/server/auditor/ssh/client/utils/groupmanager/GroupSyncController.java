/*
 * Creates, updates and deletes host groups, keeping each group's SSH and Telnet config rows, its
 * sharing state and the sync service in step. It extends HostManager, whose hostsDBAdapter and
 * deleteHost are used when a group tree is removed. createGroup and updateGroup first write the
 * config rows and store their ids on the model. They then post or put the group through
 * GroupApiAdapter, and apply sharing only when the user is logged in and sharing is available.
 * Deleting works from the leaves up, and the group callback and a full sync follow.
 */
package com.server.auditor.ssh.client.utils.groupmanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.SessionManager;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.editor.GroupEditorFragment;
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsFragmentHelper;
import com.server.auditor.ssh.client.fragments.hostngroups.SharedGroupData;
import com.server.auditor.ssh.client.fragments.snippets.SnippetHostsHelper;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.adapters.GroupApiAdapter;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.dialogs.DialogBuilderHelper;

import java.util.List;

public class GroupSyncController extends HostManager {
    private Context context;
    private GroupEditorFragment.GroupCallback groupListener;
    private SyncServiceHelper syncHelper;
    private GroupDBAdapter groupDBAdapter;
    private GroupApiAdapter groupApiAdapter;
    private HostGroupsFragmentHelper sharedGroupHelper;

    public GroupSyncController(Context context, GroupEditorFragment.GroupCallback groupListener,
                               SyncServiceHelper syncHelper) {
        // The private constructor loads the adapters; this one adds the listener and sync helper,
        // and syncHelper must be non-null for notify and delete.
        this(context);
        this.groupListener = groupListener;
        this.syncHelper = syncHelper;
    }

    private GroupSyncController(Context context) {
        this.context = context;
        groupDBAdapter = SAFactory.getInstance().getGroupDBAdapter();
        groupApiAdapter = SAFactory.getInstance().getGroupApiAdapter();
        sharedGroupHelper = new HostGroupsFragmentHelper();
    }

    /**
     * Does nothing unless the session is logged in and sharing is available.
     */
    private void updateSharedGroup(GroupDBModel mGroupDBModel, boolean oldValueOfShared) {
        if (SessionManager.getInstance().isLoggedIn() && SessionManager.getInstance().isSharingAvailable()) {
            sharedGroupHelper.updateSharing(mGroupDBModel, oldValueOfShared);
            sharedGroupHelper.applySharedGroupData(new SharedGroupData(mGroupDBModel));
        }
    }

    long createGroup(GroupDBModel model) {
        // True when sharing is on and either the parent group is shared or the group is top-level
        // and shared itself; a non-shared group under a shared parent gives true.
        boolean oldValueOfShared = SessionManager.getInstance().isLoggedIn() && SessionManager.getInstance().isSharingAvailable()
                && ((model.getParentGroupDBModel() != null && model.getParentGroupDBModel().isShared()) ||
                (model.getParentGroupId() == null && model.isShared()));
        SshProperties sshProperties = model.getSshConfig();
        TelnetProperties telnetProperties = model.getTelnetConfig();
        // Config rows are created before the group is posted so the posted model already carries
        // their ids.
        Long sshConfigId = SshConfigSync.create(sshProperties);
        Long telnetConfigId = TelnetConfigSync.create(telnetProperties);

        model.setSshConfigId(sshConfigId);
        model.setTelnetConfigId(telnetConfigId);

        long group = groupApiAdapter.postItem(model);

        // A result of 0 is treated as failure, and then sharing and analytics are skipped.
        if (group != 0L) {
            updateSharedGroup(model, oldValueOfShared);
            // Any newly created group that is shared counts for analytics, whether nested or
            // top-level.
            if (model.isShared()) {
                AnalyticsTracker.getInstance().trackGroupShared();
                AnalyticsTracker.getInstance().trackSharingStarted();
            }
        }
        return group;
    }

    Long updateGroup(GroupDBModel mGroupDBModel) {
        long groupId = mGroupDBModel.getIdInDatabase();
        // The group must already exist locally under this id; its stored copy supplies the
        // previous sharing flag and config ids.
        GroupDBModel oldGroup = groupDBAdapter.getItemByLocalId(groupId);
        boolean oldValue = oldGroup.isShared();

        // Copies the server id and update time from the stored row so the put targets the same
        // server record.
        mGroupDBModel.setIdOnServer(oldGroup.getIdOnServer());
        mGroupDBModel.setUpdatedAtTime(oldGroup.getUpdatedAtTime());

        boolean oldValueOfShared = SessionManager.getInstance().isLoggedIn() && SessionManager.getInstance().isSharingAvailable() &&
                ((mGroupDBModel.getParentGroupDBModel() != null && mGroupDBModel.getParentGroupDBModel().isShared()) ||
                        (mGroupDBModel.getParentGroupDBModel() == null && mGroupDBModel.isShared()));

        // Four cases: an old config with no new one is removed and its id cleared; an old one with
        // a new one is updated and the returned id is kept; a new one only is created; neither
        // leaves the id null.
        if (oldGroup.getSshConfigId() != null) {
            if (mGroupDBModel.getSshConfig() == null) {
                mGroupDBModel.setSshConfigId(null);
                SshConfigSync.remove(oldGroup.getSshConfigId());
            } else {
                Long sshConfigId = SshConfigSync.update(oldGroup.getSshConfigId(), mGroupDBModel.getSshConfig());
                mGroupDBModel.setSshConfigId(sshConfigId);
            }
        } else {
            if (mGroupDBModel.getSshConfig() != null) {
                mGroupDBModel.setSshConfigId(SshConfigSync.create(mGroupDBModel.getSshConfig()));
            } else {
                mGroupDBModel.setSshConfigId(null);
            }
        }

        // Same four-way handling as for SSH, applied to the Telnet config.
        if (oldGroup.getTelnetConfigId() != null) {
            if (mGroupDBModel.getTelnetConfig() == null) {
                mGroupDBModel.setTelnetConfigId(null);
                TelnetConfigSync.remove(oldGroup.getTelnetConfigId());
            } else {
                Long sshConfigId = TelnetConfigSync.update(oldGroup.getTelnetConfigId(), mGroupDBModel.getTelnetConfig());
                mGroupDBModel.setTelnetConfigId(sshConfigId);
            }
        } else {
            if (mGroupDBModel.getTelnetConfig() != null) {
                mGroupDBModel.setTelnetConfigId(TelnetConfigSync.create(mGroupDBModel.getTelnetConfig()));
            } else {
                mGroupDBModel.setTelnetConfigId(null);
            }
        }

        groupApiAdapter.putItem(mGroupDBModel);
        updateSharedGroup(mGroupDBModel, oldValueOfShared);
        // Analytics fire only when a top-level group goes from not shared to shared; nested or
        // already-shared groups don't count.
        if (!oldValue && mGroupDBModel.getParentGroupDBModel() == null && mGroupDBModel.isShared()) {
            AnalyticsTracker.getInstance().trackGroupShared();
            AnalyticsTracker.getInstance().trackSharingStarted();
        }
        // The local id never changes in an update, so this returns the id read at the start.
        return mGroupDBModel.getIdInDatabase();
    }

    /**
     * The listener is optional here, but syncHelper is always used.
     */
    public void notifyGroupChanged(Long groupId) {
        if (groupListener != null) {
            groupListener.onGroupChanged(groupId);
        }
        syncHelper.startFullSync();
    }

    /**
     * Depth-first removal. The group's own hosts go first, each also removed from snippets. Then
     * every child group subtree is removed, then this group's config rows, and the group itself
     * last. For group A with host h and child B holding host g, the order is h, g, B's configs, B,
     * A's configs, A.
     */
    private void deleteGroupTree(GroupDBModel mGroupDBModel) {
        List<HostDBModel> hostDBModelList = hostsDBAdapter.getItemsListByGroupId(mGroupDBModel.getIdInDatabase());

        for (SyncableModel item : hostDBModelList) {
            SnippetHostsHelper.removeHost(item.getIdInDatabase());
            deleteHost(item.getIdInDatabase());
        }

        List<GroupDBModel> groupDBModelList = groupDBAdapter.getItemsListByGroupId(mGroupDBModel.getIdInDatabase());

        for (GroupDBModel group : groupDBModelList) {
            deleteGroupTree(group);
        }

        //Delete ssh/telnet entity from DB when deleting group
        if (mGroupDBModel.getSshConfigId() != null) {
            SshConfigSync.remove(mGroupDBModel.getSshConfigId());
        }
        if (mGroupDBModel.getTelnetConfigId() != null) {
            TelnetConfigSync.remove(mGroupDBModel.getTelnetConfigId());
        }
        groupApiAdapter.deleteItem(mGroupDBModel);
    }

    /**
     * With mAsckUser set, deletion runs only after the user confirms; otherwise it runs at once.
     * Both paths expect groupListener to be set.
     */
    public void deleteGroups(final List<GroupDBModel> items, final Long groupId, boolean mAsckUser) {
        if (mAsckUser) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            DialogBuilderHelper dialogBuilderHelper = new DialogBuilderHelper(builder);

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the positive button is handled; any other button falls through to
                    // closing the dialog.
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            for (GroupDBModel item : items) {
                                deleteGroupTree(item);
                            }
                            syncHelper.startFullSync();
                            groupListener.onGroupChanged(groupId);
                            break;
                    }
                    // Both cancel and dismiss run after every button.
                    dialog.cancel();
                    dialog.dismiss();
                }
            };

            builder = dialogBuilderHelper.setupDeleteGroupsDialog().setPositiveButton(R.string.ok,
                    dialogClickListener)
                    .setNegativeButton(R.string.cancel, dialogClickListener);

            AlertDialog alert = builder.create();

            alert.show();

        } else {
            for (GroupDBModel item : items) {
                deleteGroupTree(item);
            }

            syncHelper.startFullSync();
            groupListener.onGroupChanged(groupId);
        }

    }

}
