/*
 * Saves three hosts and three groups on a freshly reset SAFactory through the app's own managers
 * and adapters. It then sorts them with the list comparators and checks the orders by local id and
 * by title.
 */
package com.server.auditor.ssh.client.adapters.common.sorting;

import static org.junit.Assert.assertEquals;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.utils.groupmanager.HostManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ComparatorsTest {

    @Test
    public void sortsHostsAndGroupsAsTheListsShowThem() {
        SAFactory.resetInstance();
        HostManager manager = SAFactory.getInstance().createHostManager(SAFactory.getInstance().getSyncManager());
        long bravo = manager.saveHost(new Host("b.example", "bravo", null, null, null, null, false), null, List.of());
        long alpha = manager.saveHost(new Host("alpha.example", "", null, null, null, null, false), null, List.of());
        long charlie = manager.saveHost(new Host("c.example", "Charlie", null, null, null, null, false), null, List.of());
        HostsDBAdapter hostsAdapter = SAFactory.getInstance().getHostDBAdapter();
        // Pairs of host id and year: bravo gets 2024, charlie gets 2025, and alpha gets no
        // interaction date at all.
        for (long[] dated : new long[][]{{bravo, 2024}, {charlie, 2025}}) {
            HostDBModel model = hostsAdapter.getItemByLocalId(dated[0]);
            model.setInteractionDate(dated[1] + "-01-01 10:00:00");
            hostsAdapter.putItem(model);
        }
        List<Host> hosts = new ArrayList<>();
        for (long id : new long[]{alpha, bravo, charlie}) {
            hosts.add(hostsAdapter.getApplicationModel(id));
        }

        hosts.sort(new HostAliasComparator());
        // The host with an empty alias is expected first, and bravo before Charlie, which a
        // case-sensitive comparison would reverse since 'C' sorts before 'b'.
        assertEquals(List.of(alpha, bravo, charlie), ids(hosts));
        hosts.sort(new HostInteractionComparator());
        // Newest interaction comes first, and the host never interacted with comes last.
        assertEquals(List.of(charlie, bravo, alpha), ids(hosts));

        for (String title : new String[]{"beta", "Alpha", "gamma"}) {
            // Groups are saved in the order beta, Alpha, gamma, which is the order the id
            // comparator is expected to give back.
            SAFactory.getInstance().getGroupApiAdapter().postItem(new GroupDBModel(title, null, null, null));
        }
        List<GroupDBModel> groups = SAFactory.getInstance().getGroupDBAdapter().getItemListWhichNotDeleted();
        groups.sort(new GroupTitleComparator());
        // Alpha before beta holds under both case-sensitive and case-insensitive order.
        assertEquals(List.of("Alpha", "beta", "gamma"), titles(groups));
        groups.sort(new GroupIdComparator());
        assertEquals(List.of("beta", "Alpha", "gamma"), titles(groups));
    }

    private static List<Long> ids(List<Host> hosts) {
        List<Long> ids = new ArrayList<>();
        hosts.forEach(host -> ids.add(host.getId()));
        return ids;
    }

    private static List<String> titles(List<GroupDBModel> groups) {
        List<String> titles = new ArrayList<>();
        groups.forEach(group -> titles.add(group.getTitle()));
        return titles;
    }
}
