package com.server.auditor.ssh.client.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.encryption.EncryptionHelper;
import com.server.auditor.ssh.client.encryption.HexEncoder;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.User;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import accountserver.AccountServer;
import retrofit2.Response;

/**
 * Starts the account server's replacement on a free port and points the app's settings at it;
 * each test starts with empty storage.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected AccountServer server;

    @Before
    public void startServer() throws Exception {
        server = new AccountServer(0);
        server.start();
        newDevice();
    }

    // Empty storage pointed at the server, as on another device.
    protected void newDevice() throws Exception {
        java.lang.reflect.Field instance = TermiusStorage.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        TermiusStorage.getInstance().getPreferences().edit()
                .putString("sync_server_url", server.url())
                .putString("hibp_server_url", server.hibpUrl())
                .commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static String hash(String password) {
        return HexEncoder.hexEncodeSecret(password);
    }

    protected static int register(String email, String password) throws Exception {
        String hash = hash(password);
        return RetrofitHelper.getRegularSyncRestInterface()
                .postUser(new User(email, hash, hash, "google_play", "", "", "", "app")).execute().code();
    }

    protected static Response<AuthResponseModel> logIn(String email, String password) throws Exception {
        return RetrofitHelper.getAuthSyncRestInterface()
                .deviceAuth(new UserAuthModel(email, hash(password))).execute();
    }

    // Registers, logs in, stores the API key and makes the keys, as the log-in screen does.
    protected static ApiKey signUp(String email, String password) throws Exception {
        assertEquals(201, register(email, password));
        ApiKey apiKey = logIn(email, password).body().getApiKey();
        TermiusStorage.getInstance().setApiKey(apiKey);
        AtomicReference<String> result = new AtomicReference<>();
        new EncryptionHelper().generateEncryption(apiKey, hash(password), () -> result.set("stored"),
                result::set);
        await(result);
        assertEquals("stored", result.get());
        return apiKey;
    }

    // Runs the main looper until the reference is set (callbacks come on the main thread).
    protected static void await(AtomicReference<?> result) throws InterruptedException {
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer in time", result.get() != null);
    }
}
