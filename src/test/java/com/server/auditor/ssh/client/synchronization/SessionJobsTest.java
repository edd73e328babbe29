/*
 * Drives two account jobs end to end against the test server and checks both the job's result
 * bundle and the lasting effect. The logout job must leave the old API key refused by the server.
 * The history job must fetch more than one server page and store every entry decrypted in the
 * local last-connection table. Each test signs up, starts a job through helper(), and then run()
 * hands back the bundle whose "result_code" is asserted.
 */
package com.server.auditor.ssh.client.synchronization;

import static org.junit.Assert.assertEquals;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.encryption.EncryptionHelper;
import com.server.auditor.ssh.client.encryption.HistoryCommandDecryptor;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;

import org.junit.Test;

import java.util.List;

public class SessionJobsTest extends ServerTestBase {

    @Test
    public void logoutMakesTheServerForgetTheKey() throws Exception {
        ApiKey key = signUp("ivy@example.com", "pw");
        helper().startExperimentalLogout();
        // The logout job itself reports 204; whether the key is really gone is checked separately
        // below.
        assertEquals(204, run().getInt("result_code"));
        int code = 0;
        // Polls up to 100 times at 20 ms apart, about two seconds in all, so the key may stay
        // accepted for a short while after the job answers. The loop stops at the first 401.
        for (int i = 0; i < 100 && code != 401; i++) {
            Thread.sleep(20);
            code = RetrofitHelper.getAuthSyncRestInterface(key).getAccountProfile().execute().code();
        }
        // If the key was never refused, code holds the last status seen and this assertion fails
        // with it.
        assertEquals(401, code);
    }

    @Test
    public void historyPagesAreStoredDecrypted() throws Exception {
        signUp("kim@example.com", "pw");
        HistoryCommandDecryptor decryptor = new HistoryCommandDecryptor(new EncryptionHelper());
        // More than the server's page of 50.
        for (int i = 0; i < 51; i++) {
            // Stores 51 encrypted entries with addresses h0 to h50, all with device id 7, in the
            // same form the app's decryptor reads.
            server.addHistory("kim@example.com", decryptor.encrypt("{\"version_code\":1,\"address\":\"h" + i + "\"}"), 7);
        }
        helper().retrieveAllHistory();
        assertEquals(200, run().getInt("result_code"));
        List<LastConnectionDbModel> history = SAFactory.getInstance().getLastConnectionDBAdapter().getItemList(null);
        assertEquals(51, history.size());
        // Index 50 is the 51st entry, so this passes only if the entry beyond the first page was
        // fetched and decrypted as well.
        assertEquals("h50", history.get(50).getAddress());
        assertEquals(7, history.get(0).getDeviceId());
    }
}
