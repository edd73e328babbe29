/*
 * Runs the group sharing and host-moving flows in one fragment container. Each launcher method
 * builds an intent whose action picks the flow and whose extras carry the group id and host id
 * arrays. onCreate reads these back and calls the matching GroupSharingViewModel open method with
 * this activity as the view. The ViewModel then drives the screen through GroupSharingView
 * callbacks that swap fragments, show dialogs, or finish. The result is preset to RESULT_CANCELED,
 * and only onConfirm changes it to RESULT_OK.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Host;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

public final class GroupSharingActivity extends TransparentStatusBarActivity implements GroupSharingView {

    /**
     * Set in onCreate before the action switch uses it; the retained instance is shared across
     * recreation.
     */
    private GroupSharingViewModel viewModel;

    /**
     * Reached only through this static field; the private constructor keeps callers from creating
     * others.
     */
    public final static Launcher launcher = new Launcher();

    public static final class Launcher {
        private Launcher() {
        }

        /**
         * Starts for result with request code 777 from the activity. The caller gets RESULT_OK
         * only if onConfirm ran, and RESULT_CANCELED otherwise.
         */
        public final void openSharingScreen(FragmentActivity activity, GroupDBModel group) {
            Intrinsics.checkParameterIsNotNull(activity, "$this$openSharingScreen");
            Intrinsics.checkParameterIsNotNull(group, "group");

            Intent intent = new Intent(activity, GroupSharingActivity.class);
            intent.putExtra("group_id", group.getIdInDatabase());
            intent.setAction("move_group_and_share");
            activity.startActivityForResult(intent, 777);
        }

        /**
         * Request code 779 is issued from the fragment, so the result arrives in the fragment's
         * onActivityResult. toLongArray unboxes each element, so a null element throws
         * NullPointerException here.
         */
        public final void openMoveChainToGroupScreen(Fragment fragment, GroupDBModel group, Long[] hostIdArray) {
            Intrinsics.checkParameterIsNotNull(fragment, "$this$openMoveChainToGroupScreen");
            Intrinsics.checkParameterIsNotNull(group, "group");
            Intrinsics.checkParameterIsNotNull(hostIdArray, "hostIdArray");

            Intent moveChainIntent = new Intent(fragment.requireContext(), GroupSharingActivity.class);
            moveChainIntent.putExtra("group_id", group.getIdInDatabase());
            moveChainIntent.putExtra("hosts_to_move_id_array", ArraysKt.toLongArray(hostIdArray));
            moveChainIntent.setAction("move_chain_hosts_not_share");
            fragment.startActivityForResult(moveChainIntent, 779);
        }

        /**
         * Request code 778. model may be null; it is stored under creating_host_model as given and
         * read back in onCreate as a possibly null Host.
         */
        public final void openMoveChainHostsUpdateShared(Fragment fragment, GroupDBModel group, Long[] hostsWithChains, Long[] hostsToMove, Host model) {
            Intrinsics.checkParameterIsNotNull(fragment, "$this$openMoveChainHostsUpdateShared");
            Intrinsics.checkParameterIsNotNull(group, "group");
            Intrinsics.checkParameterIsNotNull(hostsWithChains, "hostsWithChains");
            Intrinsics.checkParameterIsNotNull(hostsToMove, "hostsToMove");

            Intent startGroupSharingIntent = new Intent(fragment.requireContext(), GroupSharingActivity.class);
            startGroupSharingIntent.setAction("move_chain_hosts_and_update_shared_from_group");
            startGroupSharingIntent.putExtra("host_with_chain_id_array", ArraysKt.toLongArray(hostsWithChains));
            startGroupSharingIntent.putExtra("hosts_to_move_id_array", ArraysKt.toLongArray(hostsToMove));
            startGroupSharingIntent.putExtra("group_id", group.getIdInDatabase());
            startGroupSharingIntent.putExtra("creating_host_model", model);
            fragment.startActivityForResult(startGroupSharingIntent, 778);
        }

        public final void openMoveChainHostsWithoutHost(Fragment fragment, GroupDBModel group, Long[] hostsWithChains, Long[] hostsToMove) {
            // Same intent as openMoveChainHostsUpdateShared with no host model, so onCreate passes
            // null to openMoveChain.
            openMoveChainHostsUpdateShared(fragment, group, hostsWithChains, hostsToMove, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preset so that finishing before onConfirm, including through the default Back behaviour,
        // reports a cancel to the caller.
        setResult(Activity.RESULT_CANCELED);

        ViewModel mainViewModel = new ViewModelProvider(this).
                get(GroupSharingViewModel.class);
        Intrinsics.checkExpressionValueIsNotNull(mainViewModel, "ViewModelProvider(this).\u2026ingViewModel::class.java)");
        this.viewModel = (GroupSharingViewModel) mainViewModel;

        setContentView(R.layout.group_sharing_activity_layout);

        // Becomes -1 when the extra is absent and is passed on unchecked. Each array read below is
        // null if its extra was not supplied.
        long groupId = getIntent().getLongExtra("group_id", -1);
        long[] hostIds = getIntent().getLongArrayExtra("hosts_to_move_id_array");
        long[] hostIdsWithChain = getIntent().getLongArrayExtra("host_with_chain_id_array");
        Host hostModel = getIntent().getParcelableExtra("creating_host_model");
        Intent intent = getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        String action = intent.getAction();
        // A null action, or one not matched below, starts no flow and calls nothing on the
        // ViewModel.
        if (action != null) {
            switch (action) {
                case "move_group_and_share":
                    if (viewModel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("groupSharingViewModel");
                        throw null;
                    }
                    viewModel.openSharing(this, groupId);

                    break;
                case "move_chain_hosts_and_update_shared_from_group":
                    // This action needs both arrays. If either extra is missing, onCreate throws
                    // IllegalArgumentException.
                    if (hostIds != null && hostIdsWithChain != null) {
                        if (viewModel == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("groupSharingViewModel");
                            throw null;
                        }
                        viewModel.openMoveChain(this, groupId, ArraysKt.toList(hostIdsWithChain), ArraysKt.toList(hostIds), hostModel);
                        break;
                    } else {
                        throw new IllegalArgumentException("Hosts id list cannot be null");
                    }
                case "move_chain_hosts_not_share":
                    // Only hosts_to_move_id_array is needed here; host_with_chain_id_array and the
                    // host model are not used.
                    if (hostIds != null) {
                        if (viewModel == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("groupSharingViewModel");
                            throw null;
                        }
                        viewModel.openMoveHosts(this, groupId, ArraysKt.toList(hostIds));
                        break;
                    } else {
                        throw new IllegalArgumentException("Host id list cannot be null");
                    }
                // This is the action CreateTeamPromotionActivity.onGroupMoved sets, together with
                // FLAG_ACTIVITY_CLEAR_TOP.
                case "move_group_and_share_silently":
                    if (viewModel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("groupSharingViewModel");
                        throw null;
                    }
                    viewModel.openSharingOnline(this, groupId);
                    break;
            }
        }
    }

    @Override
    public void showProgress() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // showProgress places GroupSharingSuccessFragment in the container. Each fragment callback
        // below likewise maps to one fixed fragment and replaces whatever step is showing.
        transaction.replace(R.id.sharing_fragment_container, new GroupSharingSuccessFragment());
        transaction.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
        transaction.commit();
    }

    @Override
    public void onConfirm() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onSharingCancelled() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void showError(String errorMessage) {
        Intrinsics.checkParameterIsNotNull(errorMessage, "message");

        new AlertDialog.Builder(this)
                .setMessage(errorMessage)
                .setTitle(R.string.sharing_failed_dialog_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        onSharingCancelled();
                    }
                })
                .show();
    }

    @Override
    public void showEmail(String url) {
        Intrinsics.checkParameterIsNotNull(url, "linkPath");

        // The link opened is the chain_sharing_learn_more_link string resource.
        Uri chainSharingUrl = Uri.parse(getResources().getString(R.string.chain_sharing_learn_more_link));

        Intent linkIntent = new Intent(Intent.ACTION_VIEW, chainSharingUrl);
        // resolveActivity returns null when no installed app handles ACTION_VIEW for the link.
        // startActivity would then throw ActivityNotFoundException, so the link text is shown in a
        // dialog instead.
        if (linkIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(linkIntent);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.message_could_not_open_browser)
                    .setMessage(chainSharingUrl.toString())
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    @Override
    public void onRetry() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.sharing_fragment_container, new MoveChainHostsSuccessFragment());
        transaction.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
        transaction.commit();
    }

    @Override
    public void onCancel() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // onCancel only swaps in GroupSharingOptionsFragment and keeps the activity open;
        // onSharingCancelled is the callback that finishes it.
        transaction.replace(R.id.sharing_fragment_container, new GroupSharingOptionsFragment());
        transaction.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
        transaction.commit();
    }

    @Override
    public void onDismiss() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.sharing_fragment_container, new MoveHostChainsFragment());
        transaction.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
        transaction.commit();
    }

    @Override
    public void onRefresh() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.sharing_fragment_container, new GroupSharingSimpleFragment());
        transaction.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
        transaction.commit();
    }
}
