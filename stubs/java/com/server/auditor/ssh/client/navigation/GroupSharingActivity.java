package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Host;

/**
 * Stand-in for src/main/java/.../navigation/GroupSharingActivity.java, which stays out of the
 * build until the sharing flow (its view model and its five screens) comes in: the launcher the
 * host and group editors call, with the same actions, extras and request codes, and a screen that
 * ends at once, cancelled. With nobody logged in, saving never reaches it.
 */
public final class GroupSharingActivity extends AppCompatActivity {

    public final static Launcher launcher = new Launcher();

    public static final class Launcher {
        private Launcher() {
        }

        public final void openMoveChainToGroupScreen(Fragment fragment, GroupDBModel group, Long[] hostIdArray) {
            Intent intent = new Intent(fragment.requireContext(), GroupSharingActivity.class);
            intent.putExtra("group_id", group.getIdInDatabase());
            intent.putExtra("hosts_to_move_id_array", toLongArray(hostIdArray));
            intent.setAction("move_chain_hosts_not_share");
            fragment.startActivityForResult(intent, 779);
        }

        public final void openMoveChainHostsUpdateShared(Fragment fragment, GroupDBModel group, Long[] hostsWithChains, Long[] hostsToMove, Host model) {
            Intent intent = new Intent(fragment.requireContext(), GroupSharingActivity.class);
            intent.setAction("move_chain_hosts_and_update_shared_from_group");
            intent.putExtra("host_with_chain_id_array", toLongArray(hostsWithChains));
            intent.putExtra("hosts_to_move_id_array", toLongArray(hostsToMove));
            intent.putExtra("group_id", group.getIdInDatabase());
            intent.putExtra("creating_host_model", model);
            fragment.startActivityForResult(intent, 778);
        }

        public final void openMoveChainHostsWithoutHost(Fragment fragment, GroupDBModel group, Long[] hostsWithChains, Long[] hostsToMove) {
            openMoveChainHostsUpdateShared(fragment, group, hostsWithChains, hostsToMove, null);
        }

        private static long[] toLongArray(Long[] ids) {
            long[] result = new long[ids.length];
            for (int i = 0; i < ids.length; i++) {
                result[i] = ids[i];
            }
            return result;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
