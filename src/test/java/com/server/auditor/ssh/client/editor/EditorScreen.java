/*
 * Each action does its step on the real views and then drains the main looper. This way the
 * fragment transactions and click handlers it set off have finished before the next call looks.
 * SAFactory is reset before the activity is built, so the activity starts from the new instance.
 */
package com.server.auditor.ssh.client.editor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/**
 * The main screen with an editor opened in its content frame, driven as a user would.
 */
public class EditorScreen {

    public final SshNavigationDrawerActivity activity;

    public EditorScreen() {
        SAFactory.resetInstance();
        activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
    }

    public void open(Fragment editor) {
        // The editor goes on the back stack, so closing it brings the count back to 0, which
        // saveAndWait waits for.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, editor)
                .addToBackStack(null).commit();
        idle();
    }

    public void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    // In the picker over the editor: clicks the row that shows the label.
    public void pick(String label) {
        ListView list = activity.findViewById(R.id.listViewWithItems);
        // getView is asked without a recycled view, so each row is built anew; a row must be a
        // TextView to be compared.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(((TextView) list.getAdapter().getView(i, null, list)).getText().toString())) {
                // Clicks through the list's item listener with no row view, position i and id i.
                list.performItemClick(null, i, i);
                break;
            }
        }
        idle();
    }

    public void save() {
        shadowOf(activity).clickMenuItem(R.id.save);
        idle();
    }

    // Saves that run in the background end with the editor closed.
    public void saveAndWait() throws InterruptedException {
        save();
        await(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
    }

    public void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 10 seconds without failing; the caller's own checks then find the state
        // not reached.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(5);
        }
    }

    public Host host(long id) {
        return SAFactory.getInstance().getHostDBAdapter().getApplicationModel(id);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
