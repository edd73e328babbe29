package com.server.auditor.ssh.client.ui.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.utils.shell.ShellPathResolver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalTerminalEditorsTest {

    private SshNavigationDrawerActivity activity;

    @Before
    public void setUp() {
        SAFactory.resetInstance();
        activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
    }

    @Test
    public void createAndEditALocalTerminal() {
        open(CreateLocalFragment.newInstance(null));
        type(R.id.alias_edit_text, "Shell");
        ((Spinner) activity.findViewById(R.id.localTerminalSpinner)).setSelection(1);
        type(R.id.choose_font_size, "14");
        activity.findViewById(R.id.color_scheme_title).performClick();
        pick("Dark");
        activity.findViewById(R.id.local_charset_editor_layout).performClick();
        pick("US-ASCII");
        save();

        Host host = onlyHost();
        LocalProperties local = host.getLocalProperties();
        assertEquals("Shell", host.getAlias());
        assertEquals(ShellPathResolver.resolve(activity, "bash_bin"), local.getLocalPath());
        assertEquals(Integer.valueOf(14), local.getFontSize());
        assertEquals("Dark", local.getColorScheme());
        assertEquals("US-ASCII", local.getCharset());

        open(EditLocalFragment.forConnection(host));
        type(R.id.path_local_edit_text, "/system/bin/zsh");
        save();
        assertEquals("/system/bin/zsh", onlyHost().getLocalProperties().getLocalPath());
    }

    @Test
    public void changeAndConnectStoresANewHost() {
        open(CreateLocalFragment.newInstance(null));
        save();
        Host stored = onlyHost();
        assertEquals(activity.getString(R.string.path_local_sh_hint), stored.getLocalProperties().getLocalPath());

        open(ChangeAndConnectFragment.forConnection(stored));
        type(R.id.alias_edit_text, "Copy");
        save();
        assertEquals(2, SAFactory.getInstance().getHostDBAdapter().getItemListWhichNotDeleted().size());
    }

    @Test
    public void pickingTheDefaultCharsetInAnEditorGivesNone() {
        open(CreateLocalFragment.newInstance(null));
        activity.findViewById(R.id.local_charset_editor_layout).performClick();
        pick("US-ASCII");
        activity.findViewById(R.id.local_charset_editor_layout).performClick();
        idle();
        activity.findViewById(R.id.buttonDefaultCharset).performClick();
        idle();
        save();
        assertNull(onlyHost().getLocalProperties().getCharset());
    }

    private void open(Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
                .addToBackStack(null).commit();
        idle();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void pick(String label) {
        idle();
        ListView list = activity.findViewById(R.id.listViewWithItems);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(((TextView) list.getAdapter().getView(i, null, list)).getText().toString())) {
                list.performItemClick(null, i, i);
                break;
            }
        }
        idle();
    }

    private void save() {
        shadowOf(activity).clickMenuItem(R.id.save);
        idle();
    }

    private Host onlyHost() {
        return SAFactory.getInstance().getHostDBAdapter().getApplicationModel(
                SAFactory.getInstance().getHostDBAdapter().getItemListWhichNotDeleted().get(0).getIdInDatabase());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
