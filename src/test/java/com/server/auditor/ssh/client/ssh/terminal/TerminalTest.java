/*
 * Runs terminal sessions end to end against a local test SSH server, a local shell and a plain
 * socket used for port knocking. Hosts are saved through the host manager and opened as a user
 * would open them: by tapping the first row of the main screen's list and building the terminal
 * activity from the intent that tap starts. Typed text goes in as key events. The test then polls
 * the session's screen text while idling the main looper, since the connection runs on other
 * threads. Other tests cover the key export dialog and how the terminal view sizes its session.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppStorage;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.utils.dialogs.ExportKeyDialog;
import com.valmenex.terminal.view.TerminalStatusListener;
import com.valmenex.terminal.view.TerminalView;
import com.valmenex.termius.libtermius.wrappers.SessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.terminal.core.io.transport.impl.LocalTransport;
import app.terminal.session.TerminalSession;
import sshserver.TestSshServer;

@RunWith(RobolectricTestRunner.class)
public class TerminalTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void anSshHostTappedOnTheMainScreenShowsItsShellAndClosesOnDisconnect() throws Exception {
        // Port 0 leaves the choice of port to the server, read back with getPort(); the server is
        // made for user "user" with password "secret", the pair ssh() builds below.
        try (TestSshServer server = new TestSshServer(0, "user", "secret")) {
            TerminalView view = tapHost(new Host("127.0.0.1", "box", ssh(server.getPort(), "secret"), null, null, null, false));
            TerminalSession session = view.getTerminalSession();
            waitFor(session::isConnected);
            assertTrue(AppStorage.getInstance().hasOpenTerminals());
            // The typed line holds "$((6*7))", not "42", so finding 42 on screen shows the remote
            // shell ran the command.
            type(view, "echo $((6*7))");
            waitForText(session, "42");

            // An exact size of 700×560 px yields 50 columns by 20 rows, and the server must
            // receive the same size as "50x20", so the resize travels over the connection.
            view.measure(exactly(700), exactly(560));
            waitFor(() -> "50x20".equals(server.windowSize));
            SshNavigationDrawerActivity main = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
            // Choosing the terminals tab starts a terminal activity; built from that intent, it
            // must show the same open session, not a new one.
            main.<BottomNavigationView>findViewById(R.id.nav_view_bottom).setSelectedItemId(R.id.terminals_nav_item);
            assertEquals(session, ((TerminalView) Robolectric.buildActivity(SshTerminalActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get().findViewById(R.id.terminalView)).getTerminalSession());

            SshTerminalActivity terminal = (SshTerminalActivity) view.getContext();
            // Closing must finish the activity, end the session and leave no open terminals.
            terminal.findViewById(R.id.close_connection).performClick();
            assertTrue(terminal.isFinishing());
            assertFalse(session.isConnected());
            assertFalse(AppStorage.getInstance().hasOpenTerminals());
        }
    }

    @Test
    public void aWrongPasswordShowsTheConnectionErrorAndClosesTheConnection() throws Exception {
        try (TestSshServer server = new TestSshServer(0, "user", "secret")) {
            TerminalView view = tapHost(new Host("127.0.0.1", "box", ssh(server.getPort(), "wrong"), null, null, null, false));
            // The failed log-in is reported as a toast; waiting for it first keeps the checks from
            // running before the connection attempt ends.
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Connection failed: "));
            assertTrue(((SshTerminalActivity) view.getContext()).isFinishing());
            // The server side must also drop its session, which can lag behind the client, hence
            // the wait.
            waitFor(() -> server.sessions() == 0);
        }
    }

    @Test
    public void aLocalTerminalRunsItsShell() throws Exception {
        LocalProperties local = new LocalProperties();
        // A local host carries only local properties, here with /bin/sh as the shell.
        local.setLocalPath("/bin/sh");
        TerminalView view = tapHost(new Host("local", "local", null, null, local, null, false));
        waitFor(view.getTerminalSession()::isConnected);
        type(view, "echo café");
        // The leading newline matches the output line and not the echoed command "echo café",
        // which also contains "café"; the match also checks that the non-ASCII character survives
        // the round trip.
        waitForText(view.getTerminalSession(), "\ncafé");
        view.getTerminalSession().disconnect();
    }

    @Test
    public void aHostsKnockRulesKnockBeforeTheConnect() throws Exception {
        try (TestSshServer server = new TestSshServer(0, "user", "secret"); ServerSocket knocked = new ServerSocket(0)) {
            List<Integer> sessionsAtKnock = new ArrayList<>();
            // The knock target accepts one connection, then records how many SSH sessions the
            // server had at that moment; a knock that comes before the connect records 0.
            new Thread(() -> {
                try {
                    knocked.accept().close();
                    sessionsAtKnock.add(server.sessions());
                } catch (Exception ignored) {
                }
            }).start();
            // The host is saved here because the rule needs its id; tapHost(null) then opens it
            // without saving it again.
            long hostId = saveHost(new Host("127.0.0.1", "box", ssh(server.getPort(), "secret"), null, null, null, false));
            ContentValues rule = new ContentValues();
            // The rule is one TCP knock at the listening socket's port, followed by a Pause step.
            rule.put("expression", "[{\"knockType\":\"TCP\",\"number\":" + knocked.getLocalPort() + "},{\"knockType\":\"Pause\",\"number\":100}]");
            rule.put("host_id", hostId);
            SAFactory.getInstance().getPortKnockingDBAdapter().putValues(null, rule);

            TerminalView view = tapHost(null);
            waitFor(view.getTerminalSession()::isConnected);
            // Exactly one knock arrived, and no SSH session existed when it did.
            assertEquals(List.of(0), sessionsAtKnock);
            view.getTerminalSession().disconnect();
        }
    }

    @Test
    public void theExportDialogWritesAStoredKeysFiles() throws Exception {
        // Resetting SAFactory gives this test its own adapters before the key is stored.
        SAFactory.resetInstance();
        ContentValues values = new ContentValues();
        values.put("title", "deploy");
        values.put("privateKey", "PRIVATE");
        values.put("publicKey", "ssh-ed25519 PUBLIC");
        SAFactory.getInstance().getSshKeyDBAdapter().putValues(null, values);
        SshKeyDBModel key = SAFactory.getInstance().getSshKeyDBAdapter().getItemListWhichNotDeleted().get(0);
        // External storage is reported as mounted for the export.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SshNavigationDrawerActivity main = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();

        new ExportKeyDialog(main, key).show();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.key_directory)).setText(folder.getRoot().getPath());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets any work the click posted to the main looper finish before the files are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The private key file is named after the key's title, and the public key file adds
        // ".pub"; each holds the stored text unchanged.
        assertEquals("PRIVATE", Files.readString(new File(folder.getRoot(), "deploy").toPath()));
        assertEquals("ssh-ed25519 PUBLIC", Files.readString(new File(folder.getRoot(), "deploy.pub").toPath()));
    }

    // A swipe that ends on a cell moves the cursor there and leaves the size alone; a new layout
    // reaches the session as (columns, rows); a disconnect ends the session cleanly.
    @Test
    public void theViewSizesTheSessionAndScrollsMoveTheCursor() throws Exception {
        SshNavigationDrawerActivity main = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        // The session starts at 80×24, so the 50×20 seen after measuring can only come from the
        // view; the transport is a local /bin/sh.
        TerminalSession session = new TerminalSession(80, 24, -1, -1, new LocalTransport("/bin/sh"), null);
        TerminalView view = new TerminalView(main);
        List<String> calls = new ArrayList<>();
        // A dynamic proxy implements every listener method by recording its name, so the test need
        // not implement the interface's other methods.
        view.setOnTerminalStatusChangedListener((TerminalStatusListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TerminalStatusListener.class}, (proxy, method, args) -> calls.add(method.getName())));
        view.setTerminalSession(session);
        view.setAttachedView(true);
        view.measure(exactly(700), exactly(560));
        assertEquals(50, session.getTerminalDisplay().getColumns());
        assertEquals(20, session.getTerminalDisplay().getRows());

        // The scroll must report a cursor move and leave the 50 columns as they were.
        view.onScroll(3, 5);
        assertTrue(calls.contains("onCursorMoved"));
        assertEquals(50, session.getTerminalDisplay().getColumns());

        session.connect();
        waitFor(session::isConnected);
        session.disconnect();
        // disconnect() must set the session's end time and clear its connected state.
        assertNotNull(session.getSessionEndTime());
        assertFalse(session.isConnected());
    }

    private static long saveHost(Host host) {
        // Each save starts from a fresh SAFactory with all sessions disconnected, so no connection
        // from an earlier test is still counted.
        SAFactory.resetInstance();
        SessionManager.getInstance().disconnectAllSessions();
        return SAFactory.getInstance().createHostManager(SAFactory.getInstance().getSyncManager())
                .saveHost(host, new ChainingHost(), List.of());
    }

    // Saves the host (unless null: it is saved already), taps its row on the main screen and opens the screen that starts.
    private static TerminalView tapHost(Host host) throws Exception {
        if (host != null) {
            saveHost(host);
        }
        SshNavigationDrawerActivity main = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Robolectric runs no layout pass for this list by itself, so it is measured and laid out
        // by hand at 1000×2000 to create its rows; row 0 is taken as the saved host.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        // The tap only records the started intent; the terminal activity is built from it here.
        SshTerminalActivity terminal = Robolectric.buildActivity(SshTerminalActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        return terminal.findViewById(R.id.terminalView);
    }

    private static void type(View view, String text) {
        // This KeyEvent constructor carries the whole string in one event; the Enter key that
        // follows sends the line.
        view.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), text, 0, 0));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static void waitForText(TerminalSession session, String text) throws InterruptedException {
        // The screen snapshot is the failure message, so a timeout shows what the terminal did
        // display.
        assertTrue(session.getTerminalDisplay().getSnapshot(), passes(() -> session.getTerminalDisplay().getText().contains(text)));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        assertTrue(passes(condition));
    }

    // Runs the main looper until the condition holds, for 10 s at most.
    private static boolean passes(BooleanSupplier condition) throws InterruptedException {
        // Each try idles the looper, so callbacks posted by the session threads are delivered, and
        // then sleeps 50 ms, 200 tries in all.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle and check after the loop, so a condition met during the final sleep still
        // passes.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    private static int exactly(int size) {
        // EXACTLY forces the view to the given pixel size, which the sizing checks rely on.
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    private static SshProperties ssh(int port, String password) {
        SshProperties properties = new SshProperties();
        properties.setPort(port);
        // Uses user "user" with the given password; the test server was made with "secret", so any
        // other password is refused.
        properties.setIdentity(new Identity(null, "user", password));
        return properties;
    }
}
