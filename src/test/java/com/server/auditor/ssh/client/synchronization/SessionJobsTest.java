package com.server.auditor.ssh.client.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.encryption.EncryptionHelper;
import com.server.auditor.ssh.client.encryption.HexEncoder;
import com.server.auditor.ssh.client.encryption.HistoryCommandDecryptor;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySetRequest;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;

import org.junit.Test;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Response;

public class SessionJobsTest extends ServerTestBase {

    @Test
    public void logoutMakesTheServerForgetTheKey() throws Exception {
        ApiKey key = signUp("ivy@example.com", "pw");
        helper().startExperimentalLogout();
        assertEquals(204, run().getInt("result_code"));
        int code = 0;
        for (int i = 0; i < 100 && code != 401; i++) {
            Thread.sleep(20);
            code = RetrofitHelper.getAuthSyncRestInterface(key).getAccountProfile().execute().code();
        }
        assertEquals(401, code);
    }

    @Test
    public void historyPagesAreStoredDecrypted() throws Exception {
        signUp("kim@example.com", "pw");
        HistoryCommandDecryptor decryptor = new HistoryCommandDecryptor(new EncryptionHelper());
        // More than the server's page of 50.
        for (int i = 0; i < 51; i++) {
            server.addHistory("kim@example.com", decryptor.encrypt("{\"version_code\":1,\"address\":\"h" + i + "\"}"), 7);
        }
        helper().retrieveAllHistory();
        assertEquals(200, run().getInt("result_code"));
        List<LastConnectionDbModel> history = SAFactory.getInstance().getLastConnectionDBAdapter().getItemList(null);
        assertEquals(51, history.size());
        assertEquals("h50", history.get(50).getAddress());
        assertEquals(7, history.get(0).getDeviceId());
    }

    @Test
    public void changePasswordStepsMakeTheNewPasswordTheOneThatWorks() throws Exception {
        ApiKey oldKey = signUp("lea@example.com", "old pw");
        helper().retrieveAllHistory();
        assertEquals(200, run().getInt("result_code"));
        helper().regenerateCryptoSpec();
        assertEquals(200, run().getInt("result_code"));
        ApiKey key = TermiusStorage.getInstance().getApiKey();
        assertFalse(key.getBase64Salt().equals(oldKey.getBase64Salt()));
        EncryptionHelper helper = new EncryptionHelper();
        AtomicReference<String> result = new AtomicReference<>();
        helper.reGenerateEncryption(key, hash("old pw"), () -> result.set("stored"), result::set);
        await(result);
        assertEquals("stored", result.get());
        helper().startChangePassword(new ChangePasswordModel(hash("new pw"), hash("old pw"), new ArrayList<>(),
                key.getBase64Salt(), key.getBase64HMacSalt(), null,
                new EncryptedPersonalKeySetRequest(helper.getTermiusKeyStorage().getEncryptedPersonalPrivateKey())));
        Bundle changed = run();
        assertEquals(200, changed.getInt("result_code"));
        assertEquals(key.getBase64Salt(), ((ApiKey) changed.getParcelable("bundle_api_key")).getBase64Salt());
        assertEquals(401, logIn("lea@example.com", "old pw").code());
        assertEquals(200, logIn("lea@example.com", "new pw").code());
    }

    @Test
    public void breachedPasswordIsFoundByItsHashPrefix() throws Exception {
        for (String password : new String[]{"password1", "a long unlisted passphrase"}) {
            // As PasswordStrengthStatusViewModel checks it.
            String sha1 = HexEncoder.encode(MessageDigest.getInstance("SHA1").digest(password.getBytes("UTF-8")));
            Response<String> response = RetrofitHelper.getHaveIBeenPwnedRestInterface()
                    .requestHashes(sha1.substring(0, 5)).execute();
            boolean breached = response.isSuccessful() && response.body() != null
                    && response.body().contains(sha1.substring(6));
            assertEquals(password.equals("password1"), breached);
        }
        assertNotNull(TermiusStorage.getInstance().getPreferences());
        assertFalse(TermiusStorage.getInstance().isEncryptionEnabled());
    }
}
