/*
 * Exercises the host manager against a fresh store: adding, updating and deleting hosts together
 * with their SSH and Telnet configs, tags and jump-host chains. The asynchronous helpers report
 * back through three callbacks (success, ids and error) that run on the main looper, and a polling
 * helper waits for one of them. Further tests cover flattening a chain that loops back on itself,
 * shared hosts waiting for their jump hosts while syncing, and sharing spreading to a moved host's
 * config, identity and tag links.
 */
package com.server.auditor.ssh.client.utils.groupmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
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
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HostManagerTest {

    private HostManager manager;

    @Before
    public void setUp() {
        SAFactory.resetInstance();
        // The manager is built on the sync manager of the just-reset factory, so it writes to the
        // same adapters that the tests read from.
        manager = SAFactory.getInstance().createHostManager(SAFactory.getInstance().getSyncManager());
    }

    @Test
    public void savesUpdatesAndDeletesAHostWithItsLinks() throws Exception {
        // The group is posted through the API adapter, which returns its local id. The host stored
        // below must point at that id.
        long groupId = SAFactory.getInstance().getGroupApiAdapter().postItem(new GroupDBModel("Prod", null, null, null));
        GroupDBModel group = SAFactory.getInstance().getGroupDBAdapter().getItemByLocalId(groupId);
        long jumpId = add(new Host("10.0.0.1", "jump", ssh(22), null, null, null, false), new ChainingHost(), List.of());
        Host jump = SAFactory.getInstance().getHostDBAdapter().getApplicationModel(jumpId);

        // The host is linked to everything at once: SSH, Telnet, a group, a chain through the jump
        // host and two new tags. One delete later has to remove all of it.
        long hostId = add(new Host("db.local", "db", ssh(2222), telnet(23), null, group, false),
                new ChainingHost(null, List.of(jump)), List.of(new TagDBModel("eu"), new TagDBModel("sql")));
        HostDBModel stored = SAFactory.getInstance().getHostDBAdapter().getItemByLocalId(hostId);
        assertEquals(Long.valueOf(groupId), stored.getGroupId());
        assertEquals(Integer.valueOf(2222), SAFactory.getInstance().getSshConfigDBAdapter().getItemByLocalId(stored.getSshConfigId()).getPort());
        assertEquals(Integer.valueOf(23), SAFactory.getInstance().getTelnetConfigDBAdapter().getItemByLocalId(stored.getTelnetConfigId()).getPort());
        // tagsOf sorts the titles, so the order in which links were stored does not matter.
        assertEquals(List.of("eu", "sql"), tagsOf(hostId));
        assertEquals(List.of(jumpId), chainOf(stored.getSshConfigId()));

        AtomicReference<Object> result = new AtomicReference<>();
        // Success and error both write into result, so await gets either the host id or the
        // Throwable. The ids callback does nothing.
        HostManagerAsyncWrapperKt.updateHost(manager, hostId, new Host("db.local", "db2", ssh(22), null, null, null, false),
                new ChainingHost(), List.of(SAFactory.getInstance().getTagDBAdapter().getItemListWhichNotDeleted().get(0)),
                result::set, ids -> null, result::set);
        assertEquals(hostId, await(result));
        HostDBModel updated = SAFactory.getInstance().getHostDBAdapter().getItemByLocalId(hostId);
        assertEquals("db2", updated.getTitle());
        // The update passed no group, no Telnet and an empty chain. The test expects the group
        // link cleared, the old Telnet config row deleted and the chain row removed, while only
        // the first stored tag stays linked.
        assertNull(updated.getGroupId());
        assertNull(SAFactory.getInstance().getTelnetConfigDBAdapter().getItemByLocalId(stored.getTelnetConfigId()));
        assertEquals(List.of("eu"), tagsOf(hostId));
        assertNull(SAFactory.getInstance().getChainHostsDBAdapter().getChainHostByConfigId(updated.getSshConfigId()));

        // deleteHost runs synchronously and takes the host's SSH config and tag links with it. The
        // jump host is the one host left.
        manager.deleteHost(hostId);
        assertNull(SAFactory.getInstance().getHostDBAdapter().getItemByLocalId(hostId));
        assertNull(SAFactory.getInstance().getSshConfigDBAdapter().getItemByLocalId(updated.getSshConfigId()));
        assertEquals(List.of(), tagsOf(hostId));
        assertEquals(1, SAFactory.getInstance().getHostDBAdapter().getItemListWhichNotDeleted().size());
        // Sync is off: nothing was sent.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void chainsAreFlattenedJumpHostsFirstAndStopAtCycles() throws Exception {
        long c = add(new Host("c", "c", ssh(22), null, null, null, false), null, List.of());
        long b = add(new Host("b", "b", ssh(22), null, null, null, false), chain(c), List.of());
        long a = add(new Host("a", "a", ssh(22), null, null, null, false), chain(b), List.of());
        // b now also chains back through a
        Host hostB = SAFactory.getInstance().getHostDBAdapter().getApplicationModel(b);
        // Updating b to chain through c and then a closes the loop a > b > a.
        manager.updateHostInDatabase(b, hostB, chain(c, a), List.of());

        Host hostA = SAFactory.getInstance().getHostDBAdapter().getApplicationModel(a);
        // Flattening starts from a, already in the visited set, and walks b. b's own jumps come
        // first: c is added, and a is skipped because it was already visited. b then follows,
        // which gives [c, b].
        ChainingHost flat = HostManagerAsyncWrapperKt.buildChainingHost(new java.util.HashSet<>(List.of(a)),
                hostA.getSshProperties().getDbId(), List.of(hostB), SAFactory.getInstance().getChainHostsDBAdapter());
        List<Long> ids = new ArrayList<>();
        flat.getHostList().forEach(host -> ids.add(host.getId()));
        assertEquals(List.of(c, b), ids);
    }

    @Test
    public void aSharedHostWaitsForItsJumpHostsToMoveOnlyWhenSyncing() throws Exception {
        GroupDBModel shared = new GroupDBModel("Team", null, null, null);
        shared.setShared(true);
        SAFactory.getInstance().getGroupApiAdapter().postItem(shared);
        long jump = add(new Host("j", "j", ssh(22), null, null, null, false), null, List.of());
        Host host = new Host("h", "h", ssh(22), null, null, shared, false);

        // While sync is on and the user is logged in, adding a host to a shared group is expected
        // to stop and hand back the ids of its jump hosts through the ids callback instead of
        // saving.
        TermiusStorage.getInstance().setSyncEnabled(true);
        TermiusStorage.getInstance().setLoggedIn(true);
        AtomicReference<Object> result = new AtomicReference<>();
        HostManagerAsyncWrapperKt.addHost(manager, host, chain(jump), List.of(), result::set, ids -> {
            result.set(ids);
            return null;
        }, result::set);
        // The ids callback gets a Long array with the jump host's id, and only the jump host is
        // stored.
        assertArrayEquals(new Long[]{jump}, (Long[]) await(result));
        assertEquals(1, SAFactory.getInstance().getHostDBAdapter().getItemListWhichNotDeleted().size());

        // Once logged out, the same add goes through, so the host is stored and the count reaches
        // two.
        TermiusStorage.getInstance().setLoggedIn(false);
        add(host, chain(jump), List.of());
        assertEquals(2, SAFactory.getInstance().getHostDBAdapter().getItemListWhichNotDeleted().size());
        TermiusStorage.getInstance().setSyncEnabled(false);
    }

    @Test
    public void aHostMovedIntoASharedGroupIsSharedWithItsConfigIdentityAndTagLinks() throws Exception {
        GroupDBModel ops = new GroupDBModel("Ops", null, null, null);
        ops.setShared(true);
        ops = SAFactory.getInstance().getGroupDBAdapter().getItemByLocalId(SAFactory.getInstance().getGroupApiAdapter().postItem(ops));
        SshProperties ssh = ssh(22);
        ssh.setIdentity(new Identity(null, "deploy", "s3cret"));
        long api = add(new Host("10.0.0.2", "api", ssh, null, null, null, false), null, List.of(new TagDBModel("eu")));
        Host moved = SAFactory.getInstance().getHostDBAdapter().getApplicationModel(api);
        moved.setGroup(ops);
        // The chain is null and every stored tag is passed, so the move changes the group and
        // nothing else.
        manager.updateHostInDatabase(api, moved, null, SAFactory.getInstance().getTagDBAdapter().getItemListWhichNotDeleted());
        HostDBModel host = SAFactory.getInstance().getHostDBAdapter().getItemByLocalId(api);
        // Moving the host into a shared group must mark the host, its SSH config, its identity and
        // its tag link as shared.
        assertTrue(host.isShared());
        assertTrue(SAFactory.getInstance().getSshConfigDBAdapter().getItemByLocalId(host.getSshConfigId()).isShared());
        assertTrue(SAFactory.getInstance().getIdentityDBAdapter().getItemListWhichNotDeleted().get(0).isShared());
        assertTrue(SAFactory.getInstance().getTagHostDBAdapter().getItemListWhichNotDeleted().get(0).isShared());
    }

    /**
     * Loads each id's application model from the host adapter and wraps them, in the given order,
     * as the chain's host list.
     */
    private ChainingHost chain(Long... ids) {
        List<Host> hosts = new ArrayList<>();
        for (long id : ids) {
            hosts.add(SAFactory.getInstance().getHostDBAdapter().getApplicationModel(id));
        }
        return new ChainingHost(null, hosts);
    }

    /**
     * A null chain becomes an empty ChainingHost. The id from the success callback is returned,
     * and an error surfaces through await as an AssertionError.
     */
    private long add(Host host, ChainingHost chain, List<TagDBModel> tags) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        HostManagerAsyncWrapperKt.addHost(manager, host, chain == null ? new ChainingHost() : chain, tags,
                result::set, ids -> null, result::set);
        return (Long) await(result);
    }

    /**
     * Same polling as in the group test: up to 10 seconds, idling the main looper, rethrowing a
     * stored Throwable as an AssertionError.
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

    /**
     * Collects the titles of the tags linked to the host by scanning every non-deleted link, then
     * sorts them so the comparison ignores storage order.
     */
    private static List<String> tagsOf(long hostId) {
        List<String> titles = new ArrayList<>();
        for (TagHostDBModel link : SAFactory.getInstance().getTagHostDBAdapter().getItemListWhichNotDeleted()) {
            if (link.getHostId() == hostId) {
                titles.add(SAFactory.getInstance().getTagDBAdapter().getItemByLocalId(link.getTagId()).getTitle());
            }
        }
        Collections.sort(titles);
        return titles;
    }

    /**
     * Reads the stored chain for an SSH config and returns its hosts' ids in chain order.
     */
    private static List<Long> chainOf(Long sshConfigId) {
        List<Long> ids = new ArrayList<>();
        SAFactory.getInstance().getChainHostsDBAdapter().getChainHostAppModelByConfigId(sshConfigId)
                .getHostList().forEach(host -> ids.add(host.getId()));
        return ids;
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
