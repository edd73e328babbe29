/*
 * Checks three rules of the sync layer. First, once the server refuses the key, the app refuses
 * further requests with -1 until a relogin succeeds. Second, a server minimum version above the
 * app's version turns an answer into 490 with the server's message. Third, bulk models and bulk
 * answers translate the links of hosts to SSH configs, groups and tags between local and server
 * ids in both directions. The first two go through the test server. The third builds the bulk and
 * feeds a hand-written answer straight to BulkResponseHandler.
 */
package com.server.auditor.ssh.client.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;

import org.junit.Test;

import java.util.List;

import retrofit2.Response;

public class SyncRulesTest extends ServerTestBase {

    @Test
    public void anUnauthorisedAccountGetsOnlyTheRelogInThrough() throws Exception {
        ApiKey key = signUp("una@example.com", "pw");
        // Logs out through the REST interface directly, so the server forgets the key while the
        // app still holds it.
        RetrofitHelper.getAuthSyncRestInterface(key).logout().execute();
        helper().getUserProfile();
        run();
        // The first profile request meets the refused key and leaves the "unauthorized_request"
        // flag set.
        assertTrue(TermiusStorage.getInstance().getAppPreferences().getBoolean("unauthorized_request", false));
        helper().getUserProfile();
        Bundle refused = run();
        // With the flag set, the next request is refused with -1, and the bundle names the action
        // that was refused.
        assertEquals(-1, refused.getInt("result_code"));
        assertEquals("action_get_user_profile", refused.getString("bundle_action"));
        Bundle relogin = new Bundle();
        // The relogin carries the email and the password run through hash(), as the other log-ins
        // here do.
        relogin.putParcelable(UserAuthModel.class.getName(), new UserAuthModel("una@example.com", hash("pw")));
        start("action_relogin", relogin);
        // Relogin gets through despite the flag and succeeds with 200.
        assertEquals(200, run().getInt("result_code"));
    }

    @Test
    public void anOutdatedAppGets490WithTheServersMessage() throws Exception {
        signUp("old@example.com", "pw");
        // A minimum version of 99.0 is above the app's own, so every request should now be
        // answered as outdated.
        server.setMinimalVersion("99.0");
        helper().getUserProfile();
        Bundle answer = run();
        assertEquals(490, answer.getInt("result_code"));
        assertTrue(answer.getString("bundle_outdated_message").contains("99.0"));
    }

    @Test
    public void bulkItemsLinkHostsToConfigsGroupsAndTagsBothWays() {
        SAFactory factory = SAFactory.getInstance();
        GroupDBModel group = new GroupDBModel("Prod", null, null, null);
        // A server id of 500 marks the group as already known to the server, unlike the new config
        // and tag.
        group.setIdOnServer(500L);
        long groupId = factory.getGroupDBAdapter().add(group);
        SshProperties ssh = new SshProperties();
        ssh.setPort(22);
        long hostId = factory.createHostManager(helper()).saveHost(new Host("h", "h", ssh, null, null, group, false),
                new ChainingHost(), List.of(new TagDBModel("eu")));
        long configId = factory.getHostDBAdapter().getItemByLocalId(hostId).getSshConfigId();
        long tagId = factory.getTagDBAdapter().getItemListWhichNotDeleted().get(0).getIdInDatabase();

        // Out: a known group by its server id, the new config and tag by their local ids.
        JsonObject bulk = new Gson().toJsonTree(new BulkModelCreator().getBulkModel(false, factory, "")).getAsJsonObject();
        JsonObject host = bulk.getAsJsonArray("host_set").get(0).getAsJsonObject();
        assertEquals(500, host.get("group").getAsInt());
        // Records not yet on the server are referenced as "set name/local id", for example
        // "sshconfig_set/" followed by configId.
        assertEquals("sshconfig_set/" + configId, host.get("ssh_config").getAsString());
        JsonObject link = bulk.getAsJsonArray("taghost_set").get(0).getAsJsonObject();
        assertEquals("tag_set/" + tagId, link.get("tag").getAsString());
        assertEquals("host_set/" + hostId, link.get("host").getAsString());

        // In: links by server id become the local rows' ids.
        String answer = "{'sshconfig_set': [{'id': 901, 'local_id': " + configId + ", 'port': 22}],"
                + "'host_set': [{'id': 900, 'local_id': " + hostId + ", 'address': 'h', 'os_name': 'none',"
                + " 'group': {'id': 500}, 'ssh_config': {'id': 901}}],"
                + "'tag_set': [{'id': 902, 'label': 'eu', 'updated_at': '2026-01-02T03:04:05.000Z'}],"
                + "'taghost_set': [{'id': 903, 'tag': {'id': 902}, 'host': {'id': 900}}],"
                + "'deleted_sets': {}, 'now': '2026-01-02T03:04:05.000Z'}";
        // Applies the answer as the response to a full sync, which stores the server ids and
        // resolves each link.
        new BulkResponseHandler(TermiusStorage.getInstance().getAppPreferences()).handleBulkResponse("action_full_sync",
                Response.success(new Gson().fromJson(answer, BulkModelFullData.class)), new Bundle());
        HostDBModel stored = factory.getHostDBAdapter().getItemByRemoteId(900);
        // The host with server id 900 stays in its original local row instead of being added as a
        // new one.
        assertEquals(hostId, stored.getIdInDatabase());
        // Server group 500 maps back to the local group row, and server config 901 maps back to
        // the local config row.
        assertEquals(Long.valueOf(groupId), stored.getGroupId());
        assertEquals(Long.valueOf(configId), stored.getSshConfigId());
        TagHostDBModel stored2 = factory.getTagHostDBAdapter().getItemByRemoteId(903);
        // The link's tag is whichever local row now holds server tag 902, and its host is the
        // original local host row.
        assertEquals(factory.getTagDBAdapter().getItemByRemoteId(902).getIdInDatabase(), (long) stored2.getTagId());
        assertEquals(hostId, (long) stored2.getHostId());
    }
}
