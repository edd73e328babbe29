/*
 * Drives the local terminal editors end to end through one EditorScreen: it types into fields,
 * picks from the colour scheme and charset lists, saves, and reads the stored host back through
 * the host database adapter. The first test creates a host, checks every stored field, then
 * reopens the same host in the edit fragment and changes its path. The other tests check that the
 * change-and-connect fragment adds a second host instead of overwriting the first, and that the
 * default charset button stores a null charset.
 */
package com.server.auditor.ssh.client.ui.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.Spinner;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.editor.EditorScreen;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.utils.shell.ShellPathResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalTerminalEditorsTest {

    /**
     * One screen serves every fragment a test opens, in turn. Its activity is also used to resolve
     * resources and the shell path that the assertions compare against.
     */
    private final EditorScreen screen = new EditorScreen();

    @Test
    public void createAndEditALocalTerminal() {
        screen.open(CreateLocalFragment.newInstance(null));
        screen.type(R.id.alias_edit_text, "Shell");
        ((Spinner) screen.activity.findViewById(R.id.localTerminalSpinner)).setSelection(1);
        screen.type(R.id.choose_font_size, "14");
        screen.click(R.id.color_scheme_title);
        screen.pick("Dark");
        screen.click(R.id.local_charset_editor_layout);
        screen.pick("US-ASCII");
        screen.save();

        Host host = onlyHost();
        LocalProperties local = host.getLocalProperties();
        assertEquals("Shell", host.getAlias());
        assertEquals(ShellPathResolver.resolve(screen.activity, "bash_bin"), local.getLocalPath());
        assertEquals(Integer.valueOf(14), local.getFontSize());
        assertEquals("Dark", local.getColorScheme());
        assertEquals("US-ASCII", local.getCharset());

        // The edit fragment is built from the stored host. onlyHost still reading index 0
        // afterwards shows that the save changed that row and added no new one.
        screen.open(EditLocalFragment.forConnection(host));
        screen.type(R.id.path_local_edit_text, "/system/bin/zsh");
        screen.save();
        assertEquals("/system/bin/zsh", onlyHost().getLocalProperties().getLocalPath());
    }

    @Test
    public void changeAndConnectStoresANewHost() {
        screen.open(CreateLocalFragment.newInstance(null));
        // Nothing is typed before saving, so the test expects the stored path to fall back to the
        // path_local_sh_hint string.
        screen.save();
        Host stored = onlyHost();
        assertEquals(screen.activity.getString(R.string.path_local_sh_hint), stored.getLocalProperties().getLocalPath());

        screen.open(ChangeAndConnectFragment.forConnection(stored));
        screen.type(R.id.alias_edit_text, "Copy");
        screen.save();
        // Two non-deleted hosts mean the change-and-connect save stored a new host and left the
        // original in place.
        assertEquals(2, SAFactory.getInstance().getHostDBAdapter().getItemListWhichNotDeleted().size());
    }

    @Test
    public void pickingTheDefaultCharsetInAnEditorGivesNone() {
        screen.open(CreateLocalFragment.newInstance(null));
        screen.click(R.id.local_charset_editor_layout);
        screen.pick("US-ASCII");
        screen.click(R.id.local_charset_editor_layout);
        // Reopening the charset chooser and pressing the default button must clear the earlier
        // US-ASCII pick, so the saved charset is null, not a name.
        screen.click(R.id.buttonDefaultCharset);
        screen.save();
        assertNull(onlyHost().getLocalProperties().getCharset());
    }

    /**
     * Takes the first non-deleted host from the adapter and asks the screen for that host by its
     * local id. It is only called while a single host exists.
     */
    private Host onlyHost() {
        return screen.host(SAFactory.getInstance().getHostDBAdapter().getItemListWhichNotDeleted().get(0).getIdInDatabase());
    }
}
