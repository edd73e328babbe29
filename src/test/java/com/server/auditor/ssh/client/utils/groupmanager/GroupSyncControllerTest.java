/*
 * Builds and changes groups through the same two steps the group editor uses: cycle mending, then
 * the asynchronous save. The tests then check the stored groups, their SSH and Telnet configs,
 * cascading deletion, cycle breaking and how sharing spreads. The controller's change callback
 * appends each reported parent id to a list, so the tests can check the order of notifications.
 * The factory singleton is reset before each test so that every test starts from an empty store.
 * Saves finish on the main looper, so the helper spins the looper until the success or error
 * callback fires.
 */
package com.server.auditor.ssh.client.utils.groupmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class GroupSyncControllerTest {

    /**
     * Collects every id the controller reports, in call order. A top-level group reports null, and
     * a nested one reports its parent's local id.
     */
    private final List<Long> changed = new ArrayList<>();
    private GroupDBAdapter groups;
    private GroupSyncController controller;

    @Before
    public void setUp() {
        // Reset comes first so that the adapter and sync manager fetched below belong to the fresh
        // instance and not to a previous test.
        SAFactory.resetInstance();
        groups = SAFactory.getInstance().getGroupDBAdapter();
        controller = new GroupSyncController(RuntimeEnvironment.getApplication(), changed::add,
                SAFactory.getInstance().getSyncManager());
    }

    @Test
    public void createsUpdatesAndDeletesAGroupWithWhatItHolds() throws Exception {
        // Id 0 tells save to insert a new group; a non-zero id updates that row.
        long parent = save(new GroupDBModel("Prod", null, null, null), 0);
        long web = save(new GroupDBModel("Web", ssh(22), telnet(23), groups.getItemByLocalId(parent)), 0);
        GroupDBModel stored = groups.getItemByLocalId(web);
        assertEquals(Long.valueOf(parent), stored.getParentGroupId());
        assertEquals(Integer.valueOf(22), SAFactory.getInstance().getSshConfigDBAdapter().getItemByLocalId(stored.getSshConfigId()).getPort());
        // Saving "Prod" reported null and saving "Web" reported Prod's id, in that order.
        assertEquals(Arrays.asList(null, parent), changed);

        // Re-saving with Telnet left out: the test expects the existing SSH config row to be
        // reused with port 2022, and the old Telnet config row to be deleted.
        save(new GroupDBModel("Web2", ssh(2022), null, groups.getItemByLocalId(parent)), web);
        GroupDBModel updated = groups.getItemByLocalId(web);
        assertEquals("Web2", updated.getTitle());
        assertEquals(stored.getSshConfigId(), updated.getSshConfigId());
        assertEquals(Integer.valueOf(2022), SAFactory.getInstance().getSshConfigDBAdapter().getItemByLocalId(updated.getSshConfigId()).getPort());
        assertNull(SAFactory.getInstance().getTelnetConfigDBAdapter().getItemByLocalId(stored.getTelnetConfigId()));

        long inner = save(new GroupDBModel("Inner", null, null, updated), 0);
        // A host is placed in a subgroup of "Web2" so that the deletion below has to reach two
        // levels down.
        long host = SAFactory.getInstance().createHostManager(SAFactory.getInstance().getSyncManager())
                .saveHost(new Host("h", "h", null, null, null, groups.getItemByLocalId(inner), false), null, List.of());
        // Deleting "Web2" with Prod as the parent id must also remove the subgroup, the host in it
        // and the group's SSH config. Only Prod is left, and Prod's id is the last change
        // reported.
        controller.deleteGroups(List.of(updated), parent, false);
        assertNull(groups.getItemByLocalId(web));
        assertNull(groups.getItemByLocalId(inner));
        assertNull(SAFactory.getInstance().getHostDBAdapter().getItemByLocalId(host));
        assertNull(SAFactory.getInstance().getSshConfigDBAdapter().getItemByLocalId(updated.getSshConfigId()));
        assertEquals(1, groups.getItemListWhichNotDeleted().size());
        assertEquals(Long.valueOf(parent), changed.get(changed.size() - 1));
    }

    @Test
    public void aGroupMadeItsOwnAncestorLetsGoOfItsChildren() throws Exception {
        long top = save(new GroupDBModel("Top", null, null, null), 0);
        long group = save(new GroupDBModel("Group", null, null, groups.getItemByLocalId(top)), 0);
        long child = save(new GroupDBModel("Child", null, null, groups.getItemByLocalId(group)), 0);

        // Making Group a child of its own child closes a loop Top > Group > Child > Group. The fix
        // is expected to lift Child up to Top, Group's old parent, before Group is stored under
        // Child.
        save(new GroupDBModel("Group", null, null, groups.getItemByLocalId(child)), group);
        assertEquals(Long.valueOf(child), groups.getItemByLocalId(group).getParentGroupId());
        assertEquals(Long.valueOf(top), groups.getItemByLocalId(child).getParentGroupId());
    }

    @Test
    public void aTeamOwnerTickingTheShareBoxSharesTheHostsConfigIdentityAndTagLinks() throws Exception {
        // Sharing is only expected to spread for a logged-in team owner. Both flags are undone in
        // finally so they do not carry into later tests.
        TermiusStorage.getInstance().setLoggedIn(true);
        TermiusStorage.getInstance().getPreferences().edit().putBoolean("key_is_team_owner", true).commit();
        try {
            long prod = save(new GroupDBModel("Prod", null, null, null), 0);
            SshProperties ssh = ssh(22);
            ssh.setIdentity(new Identity(null, "deploy", "s3cret"));
            SAFactory.getInstance().createHostManager(SAFactory.getInstance().getSyncManager()).saveHost(
                    new Host("web.local", "web", ssh, null, null, groups.getItemByLocalId(prod), false), null, List.of(new TagDBModel("eu")));
            GroupDBModel ticked = new GroupDBModel("Prod", null, null, null);
            ticked.setShared(true);
            // Re-saving Prod with the shared box ticked must mark the host's SSH config, its
            // identity and its tag link as shared.
            save(ticked, prod);

            assertTrue(SAFactory.getInstance().getSshConfigDBAdapter().getItemListWhichNotDeleted().get(0).isShared());
            assertTrue(SAFactory.getInstance().getIdentityDBAdapter().getItemListWhichNotDeleted().get(0).isShared());
            assertTrue(SAFactory.getInstance().getTagHostDBAdapter().getItemListWhichNotDeleted().get(0).isShared());
        } finally {
            TermiusStorage.getInstance().setLoggedIn(false);
            TermiusStorage.getInstance().getPreferences().edit().remove("key_is_team_owner").commit();
        }
    }

    // The editor's steps: mend cycles, then save.
    private long save(GroupDBModel group, long id) throws Exception {
        // The model carries the target id into the save, and the save sets the id of a newly
        // inserted group on the same model. The success callback reads it from there.
        group.setIdInDatabase(id);
        AtomicReference<Object> done = new AtomicReference<>();
        // saveGroupAsync is only started inside the fix-cycles continuation, so it always stores a
        // tree that has already been mended.
        SaveOperations.findAndFixCycles(groups, group, () -> {
            SaveOperations.saveGroupAsync(controller, group, () -> {
                done.set(group.getIdInDatabase());
                return Unit.INSTANCE;
            }, ids -> Unit.INSTANCE, error -> {
                done.set(error);
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
        return (Long) await(done);
    }

    /**
     * Polls for up to 10 seconds, idling the main looper each round so that posted callbacks can
     * run. A stored Throwable becomes an AssertionError with that cause; otherwise the value, or
     * null after a timeout, is returned.
     */
    private static Object await(AtomicReference<Object> result) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        if (result.get() instanceof Throwable) {
            throw new AssertionError((Throwable) result.get());
        }
        return result.get();
    }

    private static SshProperties ssh(int port) {
        SshProperties properties = new SshProperties();
        properties.setPort(port);
        return properties;
    }

    private static TelnetProperties telnet(int port) {
        TelnetProperties properties = new TelnetProperties();
        properties.setPort(port);
        return properties;
    }
}
