package com.server.auditor.ssh.client.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.encryption.EncryptionHelper;
import com.server.auditor.ssh.client.encryption.HexEncoder;
import com.server.auditor.ssh.client.encryption.HistoryCommandDecryptor;
import com.server.auditor.ssh.client.synchronization.api.adapters.UnauthorizedApiResponseEvent;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoSpec;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryPageResponse;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryRemote;
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse;
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel;
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySetRequest;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface;
import com.server.auditor.ssh.client.utils.EventBus;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Response;

public class SessionJobsTest extends ServerTestBase {

    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onUnauthorized(UnauthorizedApiResponseEvent event) {
        events.add(event);
    }

    @Test
    public void logoutMakesTheServerForgetTheKeyAndRaisesTheUnauthorisedFlag() throws Exception {
        ApiKey key = signUp("ivy@example.com", "pw");
        SyncRestInterface rest = RetrofitHelper.getAuthSyncRestInterface(key);
        assertEquals(204, rest.logout().execute().code());
        TermiusStorage.getInstance().setApiKey(null);
        assertEquals(null, TermiusStorage.getInstance().getApiKey());
        EventBus.getInstance().register(this);
        try {
            assertEquals(401, rest.getBulkAccount().execute().code());
        } finally {
            EventBus.getInstance().unregister(this);
        }
        assertTrue(TermiusStorage.getInstance().getPreferences().getBoolean("unauthorized_request", false));
        assertEquals(1, events.size());
        assertEquals(401, RetrofitHelper.getAuthSyncRestInterface(new ApiKey()).getMobileSettings().execute().code());
    }

    @Test
    public void tooOldAppGets490WithTheServersMessage() throws Exception {
        ApiKey key = signUp("jon@example.com", "pw");
        server.setMinimalVersion("2.0");
        Response<BulkAccountResponse> response = RetrofitHelper.getAuthSyncRestInterface(key).getBulkAccount().execute();
        assertEquals(490, response.code());
        MinimalVersionErrorModel error = new Gson().fromJson(response.errorBody().string(), MinimalVersionErrorModel.class);
        assertTrue(error.toString().contains("2.0"));
    }

    @Test
    public void historyPagesComeBackDecrypted() throws Exception {
        ApiKey key = signUp("kim@example.com", "pw");
        HistoryCommandDecryptor decryptor = new HistoryCommandDecryptor(new EncryptionHelper());
        for (int i = 0; i < 5; i++) {
            server.addHistory("kim@example.com", decryptor.encrypt("{\"version_code\":1,\"n\":" + i + "}"), 7);
        }
        List<String> commands = new ArrayList<>();
        Integer limit = 2;
        Integer offset = 0;
        HistoryPageResponse.PageModel page;
        do {
            HistoryPageResponse response = RetrofitHelper.getAuthSyncRestInterface(key)
                    .getHistoryPaginated(limit, offset).execute().body();
            for (HistoryRemote entry : response.getObjects()) {
                commands.add(decryptor.decrypt(entry.getCommand()));
                assertEquals(7, entry.getDevice().getId());
            }
            page = response.getPageModel();
            offset += limit;
        } while (page.getNext() != null);
        assertEquals(5, commands.size());
        assertEquals("{\"version_code\":1,\"n\":4}", commands.get(4));
    }

    @Test
    public void changePasswordStepsMakeTheNewPasswordTheOneThatWorks() throws Exception {
        signUp("lea@example.com", "old pw");
        ApiKey key = TermiusStorage.getInstance().getApiKey();
        assertEquals(200, RetrofitHelper.getAuthSyncRestInterface(key).getHistoryPaginated(null, null).execute().code());
        CryptoSpec spec = RetrofitHelper.getAuthSyncRestInterface(key).getCryptoRegenerate().execute().body();
        key.setBase64Salt(spec.getBase64Salt());
        key.setBase64HmacSalt(spec.getBase64HMacSalt());
        EncryptionHelper helper = new EncryptionHelper();
        AtomicReference<String> result = new AtomicReference<>();
        helper.reGenerateEncryption(key, hash("old pw"), () -> result.set("stored"), result::set);
        await(result);
        assertEquals("stored", result.get());
        ChangePasswordModel model = new ChangePasswordModel(hash("new pw"), hash("old pw"), new ArrayList<>(),
                spec.getBase64Salt(), spec.getBase64HMacSalt(), null,
                new EncryptedPersonalKeySetRequest(helper.getTermiusKeyStorage().getEncryptedPersonalPrivateKey()));
        Response<ApiKey> changed = RetrofitHelper.getAuthSyncRestInterfaceWithoutSerializeNulls(key)
                .postUserChangePassword(model).execute();
        assertEquals(200, changed.code());
        assertEquals(spec.getBase64Salt(), changed.body().getBase64Salt());
        assertEquals(401, logIn("lea@example.com", "old pw").code());
        assertEquals(200, logIn("lea@example.com", "new pw").code());
        assertEquals(401, RetrofitHelper.getAuthSyncRestInterface(key).getAccountProfile().execute().code());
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
