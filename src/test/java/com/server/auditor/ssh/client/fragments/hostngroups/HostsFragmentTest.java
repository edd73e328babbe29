/*
 * Each test resets SAFactory, stores the groups and hosts it needs through the app's adapters and
 * host manager, then starts the main activity and reads the host list through rows. Popup menus
 * are driven by calling their click listener directly. The main looper is drained after every
 * action, so fragment changes and dialogs have happened before the next look.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ui.group.CreateGroupFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HostsFragmentTest {

    @Test
    public void theMainScreenListsTheCurrentGroupAndOpensGroups() {
        SAFactory.resetInstance();
        // postItem returns the new group's local id, which is used to read the row back for the
        // host below.
        long groupId = SAFactory.getInstance().getGroupApiAdapter().postItem(new GroupDBModel("prod", null, null, null));
        GroupDBModel group = SAFactory.getInstance().getGroupDBAdapter().getItemByLocalId(groupId);
        SAFactory.getInstance().createHostManager(SAFactory.getInstance().getSyncManager())
                .saveHost(new Host("db.local", "db", new SshProperties(), null, null, group, false), new ChainingHost(), List.of());
        SAFactory.getInstance().createHostManager(SAFactory.getInstance().getSyncManager())
                .saveHost(new Host("web.local", "", new SshProperties(), null, null, null, false), new ChainingHost(), List.of());

        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // There are two texts per row, header then footer: first the group with its host count,
        // then the top-level host, which with an empty alias shows its address.
        assertEquals(List.of("prod", "1 host", "web.local", "ssh"), rows(list));

        // Opening the group replaces the list's contents with the hosts inside it.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("db", "ssh"), rows(list));

        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("prod", rows(list).get(0));
    }

    @Test
    public void theListsMenusOpenTheEditorsAndDeleteAGroup() {
        SAFactory.resetInstance();
        SAFactory.getInstance().getGroupApiAdapter().postItem(new GroupDBModel("old", null, null, null));
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Laying the list out now makes its rows exist as children before they are clicked.
        rows(list);

        activity.findViewById(R.id.floating_action_button).performClick();
        // The floating button's popup offers new items; the group item opens CreateGroupFragment
        // in the content frame.
        clickMenuItem(R.id.new_group_item);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CreateGroupFragment);
        assertEquals(activity.getString(((CreateGroupFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame)).getTitleRes()), activity.getSupportActionBar().getTitle());
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The list is looked up again because going back can give the fragment a new view.
        list = activity.findViewById(R.id.recycler_view);
        rows(list);

        list.getChildAt(0).performLongClick();
        clickMenuItem(R.id.delete);
        // Deleting asks for confirmation, and the positive button carries it out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), rows(list));
        // The group is gone from the table, not only from the list.
        assertEquals(0, SAFactory.getInstance().getGroupDBAdapter().getItemListWhichNotDeleted().size());
    }

    @Test
    public void aTopLevelGroupsMenuSharesItWhenTheUserMay() {
        SAFactory.resetInstance();
        // commit writes synchronously, so the flag is set before the activity reads it.
        TermiusStorage.getInstance().getPreferences().edit().putBoolean("key_is_team_owner", true).commit();
        long prod = SAFactory.getInstance().getGroupApiAdapter().postItem(new GroupDBModel("Prod", null, null, null));
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        rows(list);

        list.getChildAt(0).performLongClick();
        // With the flag set, sharing shows in a top-level group's menu.
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.share).isVisible());
        clickMenuItem(R.id.share);
        TermiusStorage.getInstance().getPreferences().edit().remove("key_is_team_owner").commit();
        // Sharing starts an activity for a result; its action and group extra name the group, with
        // -1 as the default if the extra were absent.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("move_group_and_share", started.getAction());
        assertEquals(prod, started.getLongExtra("group_id", -1));
    }

    private static void clickMenuItem(int id) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> rows(RecyclerView list) {
        // A measure spec of 0 is UNSPECIFIED, and the 1000 by 2000 layout gives the list room to
        // bind all the rows these tests make.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.header_text)).getText().toString());
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.footer_text)).getText().toString());
        }
        return texts;
    }
}
