/*
 * Runs full sync round trips between the app and the test server. In the first test, hosts, a
 * group and a shared tag made on one device go up. A fresh device then reloads them. A change held
 * back from the first device is posted late and reaches the second device through a delta sync.
 * The second test checks that a host's username and password stay on the device after a sync.
 * view() flattens the local hosts into sorted strings, so the states of two devices compare with
 * plain list equality.
 */
package com.server.auditor.ssh.client.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Bundle;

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
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModel;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;
import com.server.auditor.ssh.client.utils.groupmanager.HostManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SyncJobsTest extends ServerTestBase {

    @Test
    public void hostsGroupAndTagGoUpComeBackOnAnotherDeviceAndAChangeFollowsInADeltaSync() throws Exception {
        ApiKey key = signUp("sam@example.com", "pw");
        // The first sync, as the app starts it after the log-in.
        helper().startProfileAndBulkSync();
        run();
        HostManager manager = SAFactory.getInstance().createHostManager(helper());
        // The group goes in through the API adapter and is then read back as a database model to
        // hand to Host.
        long groupId = SAFactory.getInstance().getGroupApiAdapter().postItem(new GroupDBModel("Prod", null, null, null));
        GroupDBModel group = SAFactory.getInstance().getGroupDBAdapter().getItemByLocalId(groupId);
        long web = manager.saveHost(new Host("web.example.com", "web", ssh(22), null, null, group, false),
                new ChainingHost(), List.of(new TagDBModel("eu")));
        // Reuses the tag row made by the first save, so both hosts link to one "eu" tag instead of
        // creating a second one.
        TagDBModel eu = SAFactory.getInstance().getTagDBAdapter().getItemListWhichNotDeleted().get(0);
        manager.saveHost(new Host("db.example.com", "db", ssh(2222), null, null, group, false), new ChainingHost(), List.of(eu));
        run();
        // The saves above are synced by the full sync, whose answer must carry 200.
        assertEquals(200, answer("action_full_sync").getInt("result_code"));
        // A change to a host the server knows goes up as well.
        manager.updateHostInDatabase(web, new Host("web.example.com", "web", ssh(2022), null, null, group, false),
                null, List.of(eu));
        helper().startFullSync();
        run();
        // Zero unsynced items means the port change from 22 to 2022 was uploaded as well.
        assertEquals(0, SAFactory.getInstance().getUnsyncedDataCounter().calcUnsyncedDataCount());
        // Snapshot of what the server now holds: web on 2022 and db on 2222, both in Prod, both
        // tagged eu.
        List<String> sent = view();

        // This device's next change, made now; its sync reaches the server later.
        manager.updateHostInDatabase(web, new Host("web.example.com", "web 2", ssh(2022), null, null, group, false),
                null, List.of(eu));
        // Builds the delta bulk since the stored last-synced time without sending it. It carries
        // the title change from "web" to "web 2", which is posted later to stand in for a sync
        // that arrives late.
        BulkModel change = new BulkModelCreator().getBulkModel(true, SAFactory.getInstance(),
                TermiusStorage.getInstance().getPreferences().getString("Last Synced Time for bulk", null));
        // Local state after the held change, which the second device must end up with.
        List<String> changed = view();

        // From here on, the test acts as a second device: log in, then reload everything. It must
        // see the server state from before the held change.
        newDevice();
        logInThroughService("sam@example.com", "pw");
        helper().reloadAllData(false);
        run();
        assertEquals(sent, view());

        // Posts the held change with the first device's key, so the server now has data the second
        // device has not pulled.
        assertEquals(200, RetrofitHelper.getAuthSyncRestInterface(key).postFullBulk(change).execute().code());
        start("action_get_bulk_with_last_synced", new Bundle());
        assertEquals(200, run().getInt("result_code"));
        // Guards that the two snapshots really differ; otherwise the next assertion would prove
        // nothing about the delta sync.
        assertNotEquals(sent, changed);
        assertEquals(changed, view());
    }

    @Test
    public void aHostsUsernameAndPasswordStayOnTheDeviceWhenIdentitiesDoNotSync() throws Exception {
        signUp("kim@example.com", "pw");
        helper().startProfileAndBulkSync();
        run();
        SshProperties ssh = ssh(22);
        ssh.setIdentity(new Identity(null, "deploy", "s3cret"));
        long id = SAFactory.getInstance().createHostManager(helper()).saveHost(
                new Host("10.9.8.7", "sync-box", ssh, null, null, null, false), new ChainingHost(), List.of());
        run();
        assertEquals(200, answer("action_full_sync").getInt("result_code"));

        Identity kept = SAFactory.getInstance().getHostDBAdapter().getApplicationModel(id).getSshProperties().getIdentity();
        // Username and password are joined so that one assertion reports both values if either one
        // is lost.
        assertEquals("deploy s3cret", kept.getUsername() + " " + kept.getPassword());
        // Nothing is left pending, so keeping the credentials local did not leave the host counted
        // as unsynced.
        assertEquals(0, SAFactory.getInstance().getUnsyncedDataCounter().calcUnsyncedDataCount());
    }

    // Each host: address, title, SSH port, group and tags.
    private static List<String> view() {
        // For every non-deleted host, scans all non-deleted tag links and keeps the titles of
        // those that point to it. Each line reads like "web.example.com web 2022 Prod [eu]".
        SAFactory factory = SAFactory.getInstance();
        List<String> hosts = new ArrayList<>();
        for (HostDBModel host : factory.getHostDBAdapter().getItemListWhichNotDeleted()) {
            List<String> tags = new ArrayList<>();
            for (TagHostDBModel link : factory.getTagHostDBAdapter().getItemListWhichNotDeleted()) {
                if (link.getHostId() == host.getIdInDatabase()) {
                    tags.add(factory.getTagDBAdapter().getItemByLocalId(link.getTagId()).getTitle());
                }
            }
            hosts.add(host.getAddress() + " " + host.getTitle() + " "
                    + factory.getSshConfigDBAdapter().getItemByLocalId(host.getSshConfigId()).getPort() + " "
                    + factory.getGroupDBAdapter().getItemByLocalId(host.getGroupId()).getTitle() + " " + tags);
        }
        // Sorts by natural String order, because row order can differ between devices while the
        // content should not.
        hosts.sort(null);
        return hosts;
    }

    /**
     * Builds SSH properties with only the port set; everything else keeps the defaults of
     * SshProperties.
     */
    private static SshProperties ssh(int port) {
        SshProperties properties = new SshProperties();
        properties.setPort(port);
        return properties;
    }
}
