/*
 * Base for tests that run the app's sync jobs against a local account server. Each test gets a new
 * server and, through newDevice(), fresh preferences, database and storage singletons pointed at
 * that server. Every answer delivered by the sync manager's listener or by a start() receiver is
 * kept in answers, together with its result code. Helpers queue jobs and run() carries out the
 * queued service starts synchronously; the remaining methods cover log-in, sign-up, waiting, the
 * TOTP code and searching views.
 */
package com.server.auditor.ssh.client.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.io.BaseEncoding;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.encryption.HexEncoder;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.User;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import accountserver.AccountServer;
import retrofit2.Response;

/**
 * Starts the account server's replacement on a free port and points the app's settings at it;
 * each test starts with empty storage. The jobs go through the sync service as the helpers start
 * it, and its answers are kept.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    /**
     * Replaced in every startServer; newDevice() reads its URLs.
     */
    protected AccountServer server;
    // The service's answers, each with its result code under "result_code".
    protected final List<Bundle> answers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 leaves the choice of port to the server; url() and hibpUrl() then give the
        // addresses the app is pointed at.
        server = new AccountServer(0);
        server.start();
        newDevice();
    }

    // Empty storage and database pointed at the server, as on another device.
    protected void newDevice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Setting the storage instance to null first means the getInstance() call below cannot
        // hand back state from the previous device.
        forgetStorage();
        for (String store : new String[]{"app_preferences", "app_insensitive", "app_key_value"}) {
            context.getSharedPreferences(store, Context.MODE_PRIVATE).edit().clear().commit();
        }
        // SAFactory is reset and the database file deleted, so adapters and managers start empty.
        SAFactory.resetInstance();
        context.deleteDatabase("ssh_client.db");
        // commit() writes the server URLs synchronously, before any job reads them.
        TermiusStorage.getInstance().getPreferences().edit()
                .putString("sync_server_url", server.url())
                .putString("hibp_server_url", server.hibpUrl())
                .commit();
        // Added after the reset, so the listener sits on the sync manager the helpers use from now
        // on.
        SAFactory.getInstance().getSyncManager().addListener(this::keep);
    }

    private void keep(int code, Bundle data) {
        // The code is written into the bundle the service sent, so the kept bundle itself carries
        // result_code.
        data.putInt("result_code", code);
        answers.add(data);
    }

    // The next test's storage starts from its own application.
    @After
    public void stopServer() throws Exception {
        server.stop();
        forgetStorage();
        SAFactory.resetInstance();
    }

    private static void forgetStorage() throws Exception {
        // Sets the static field "instance" to null by reflection, so the next getInstance() cannot
        // return the old object.
        java.lang.reflect.Field instance = TermiusStorage.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected static SyncServiceHelper helper() {
        // Read anew on each call, so it follows every SAFactory reset.
        return SAFactory.getInstance().getSyncManager();
    }

    // Runs the service starts the helpers made, as the system would, and returns the last answer.
    protected Bundle run() {
        Intent intent;
        // Services started while another is handled join the queue and are picked up by the same
        // loop, so chained jobs all run before the return.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // onHandleIntent is called directly on the test thread, so each job finishes before
            // the next one starts.
            Robolectric.buildIntentService(SyncIntentService.class, intent).create().get().onHandleIntent(intent);
        }
        // Idling delivers answers posted to the main looper, such as those of the start()
        // receiver.
        shadowOf(Looper.getMainLooper()).idle();
        // If nothing answered during this call, the result is the last answer from an earlier
        // call, or null when there has been none.
        return answers.isEmpty() ? null : answers.get(answers.size() - 1);
    }

    // Starts an action that no helper call sends as the helpers start theirs: with the stored API
    // key and a receiver of the answer.
    protected void start(String action, Bundle extras) {
        // The stored API key is read at call time, so it belongs to the account logged in last.
        extras.putParcelable("bundle_api_key", TermiusStorage.getInstance().getApiKey());
        RuntimeEnvironment.getApplication().startService(new Intent(action)
                .setClass(RuntimeEnvironment.getApplication(), SyncIntentService.class).putExtras(extras)
                .putExtra("bundle_result_receiver", new ResultReceiver(new Handler(Looper.getMainLooper())) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        keep(resultCode, resultData);
                    }
                }));
    }

    // The last answer to the action.
    protected Bundle answer(String action) {
        // Searched from the newest, so a repeated action yields its latest answer; answers are
        // matched by their bundle_action string.
        for (int i = answers.size() - 1; i >= 0; i--) {
            if (action.equals(answers.get(i).getString("bundle_action"))) {
                return answers.get(i);
            }
        }
        throw new AssertionError("no answer to " + action);
    }

    protected static String hash(String password) {
        return HexEncoder.hexEncodeSecret(password);
    }

    protected static User user(String email, String password) {
        String hash = hash(password);
        // The same hash fills both the second and the third argument; the remaining values are
        // fixed.
        return new User(email, hash, hash, "google_play", "", "", "", "app");
    }

    protected static Response<AuthResponseModel> logIn(String email, String password) throws Exception {
        // Calls the server's log-in directly over REST and synchronously, without the sync
        // service.
        return RetrofitHelper.getAuthSyncRestInterface()
                .deviceAuth(new UserAuthModel(email, hash(password))).execute();
    }

    // Logs in through the service and makes the keys, as the log-in screen does.
    protected ApiKey logInThroughService(String email, String password) throws Exception {
        helper().startExperimentalLogin(new UserAuthModel(email, hash(password)));
        Bundle login = run();
        // The log-in answer must be 200, and it is handed on whole to generateKeys.
        assertEquals(200, login.getInt("result_code"));
        AtomicReference<String> result = new AtomicReference<>();
        // Success sets "stored"; failure sets the string the error callback gives, which
        // assertEquals then shows.
        helper().generateKeys(() -> result.set("stored"), result::set, login, email, hash(password));
        await(result);
        assertEquals("stored", result.get());
        return TermiusStorage.getInstance().getApiKey();
    }

    // Registers and logs in through the service.
    protected ApiKey signUp(String email, String password) throws Exception {
        helper().registration(user(email, password));
        assertEquals(201, run().getInt("result_code"));
        return logInThroughService(email, password);
    }

    // The code an authenticator shows now for the Base32 secret (RFC 6238: HMAC-SHA1, 30 s, 6 digits).
    protected static String totp(String secret) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(BaseEncoding.base32().decode(secret), "HmacSHA1"));
        // The counter is the number of 30-second steps since the epoch, written as 8 big-endian
        // bytes, ByteBuffer's default order.
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(Instant.now().getEpochSecond() / 30).array());
        // HMAC-SHA1 gives 20 bytes, and the low 4 bits of byte 19 pick an offset from 0 to 15.
        // Four bytes from there are read as an int, the sign bit is cleared, and the value is
        // taken modulo 1000000 and zero-padded: 1234567 becomes "234567" and 42 becomes "000042".
        return String.format("%06d", (ByteBuffer.wrap(hash, hash[19] & 15, 4).getInt() & 0x7fffffff) % 1000000);
    }

    // Runs the main looper until the reference is set (callbacks come on the main thread).
    protected static void await(AtomicReference<?> result) throws InterruptedException {
        // 1000 tries of 10 ms each, about 10 s plus idling time.
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer in time", result.get() != null);
    }

    // Runs the service starts and the main looper until done (the key steps run off the main thread).
    protected void drive(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of run() and a 10 ms sleep; the check comes before each round, so a condition
        // that already holds runs nothing.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            run();
            Thread.sleep(10);
        }
        assertTrue("not done in time", done.getAsBoolean());
    }

    // Whether a text view under the view shows the text.
    protected static boolean shown(View view, String text) {
        // contentEquals compares the characters only, so a styled CharSequence with the same text
        // matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            // Depth first through the children, stopping at the first match.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shown(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
