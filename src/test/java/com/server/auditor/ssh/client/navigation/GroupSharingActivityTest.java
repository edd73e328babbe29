/*
 * Checks that moving a new host's chain into a shared group opens the sharing screen on its
 * move-chain step. A host named jump is saved through the real editor and a group is stored
 * through the API adapter. The launcher is then called from a second editor opened for that group,
 * and the intent it starts is replayed into a fresh GroupSharingActivity whose fragment and title
 * are checked.
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.editor.EditorScreen;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.ui.host.CreateHostFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupSharingActivityTest {

    @Test
    public void aNewHostsChainMoveOpensTheMoveChainScreen() throws Exception {
        EditorScreen screen = new EditorScreen();
        screen.open(CreateHostFragment.newInstance(null));
        screen.type(R.id.host_edit_text, "10.0.0.1");
        screen.type(R.id.alias_edit_text, "jump");
        // The save has to finish before the host list is read, since get(0) below expects exactly
        // one undeleted host and takes its id.
        screen.saveAndWait();
        long jump = SAFactory.getInstance().getHostDBAdapter().getItemListWhichNotDeleted().get(0).getIdInDatabase();
        // postItem returns the new group's local id, which both the database lookup and the second
        // editor use.
        long prod = SAFactory.getInstance().getGroupApiAdapter().postItem(new GroupDBModel("Prod", null, null, null));
        GroupDBModel group = SAFactory.getInstance().getGroupDBAdapter().getItemByLocalId(prod);

        // As the host editor's save does when the new host's chain has to move into its group.
        screen.open(CreateHostFragment.newInstance(prod));
        // The launcher needs the fragment that starts the result call, so the editor is taken from
        // the content frame where the screen placed it.
        Fragment editor = screen.activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        GroupSharingActivity.launcher.openMoveChainHostsUpdateShared(editor, group, new Long[0], new Long[]{jump},
                new Host("db.local", "db", null, null, null, group, false));

        // A fragment's startActivityForResult is recorded on its host activity, so the started
        // intent is read from the screen's activity and not from the fragment.
        Intent started = shadowOf(screen.activity).getNextStartedActivityForResult().intent;
        assertEquals(GroupSharingActivity.class.getName(), started.getComponent().getClassName());
        GroupSharingActivity sharing = Robolectric.buildActivity(GroupSharingActivity.class, started).setup().get();
        // Building the activity only queues its fragment transaction; idling lets it commit before
        // the container is inspected.
        EditorScreen.idle();
        assertTrue(sharing.getSupportFragmentManager().findFragmentById(R.id.sharing_fragment_container) instanceof MoveHostChainsFragment);
        // The title is built from the group passed to the launcher, here Prod.
        assertEquals("Move hosts to Prod", ((TextView) sharing.findViewById(R.id.title_text)).getText().toString());
    }
}
