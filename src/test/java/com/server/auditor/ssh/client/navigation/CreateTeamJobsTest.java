/*
 * Robolectric tests of team creation and group sharing against the account server replacement.
 * logInWithHosts builds the shared fixture: a synced owner with no team, the group Prod holding
 * one host with an identity and a tag, and one host outside it with the same tag. The first test
 * walks the create-team wizard from the group's edit screen, through a bad email, an unreachable
 * server and a retry; the other two check which items each sharing path marks shared, on the
 * server and locally. Main-looper work is flushed with idle after each UI step, and await
 * alternates idle with sleeps for work off the main thread.
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.synchronization.ServerTestBase;
import com.server.auditor.ssh.client.utils.groupmanager.HostManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The create-a-team wizard from a group's share box, the silent share that follows it and the
 * sharing screen's own flow, against the account server's replacement.
 */
public class CreateTeamJobsTest extends ServerTestBase {

    private static final String OWNER = "owner@example.com";
    /**
     * Built by the first test; type, click and emails act on it, so they work only after it
     * exists.
     */
    private CreateTeamPromotionActivity wizard;

    @Test
    public void aUserWithNoTeamCreatesOneFromTheGroupsShareBox() throws Exception {
        long prod = logInWithHosts();
        SshNavigationDrawerActivity main = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        RecyclerView list = laidOut(main.findViewById(R.id.recycler_view));
        // The long press opens a popup menu, and its edit item is fired through the shadow's
        // listener, since Robolectric shows no real menu to tap.
        list.getChildAt(0).performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.edit));
        idle();
        // Turning sharing on for a user with no team starts the create-team wizard rather than
        // sharing the group.
        main.findViewById(R.id.show_hide_sharing).performClick();
        idle();
        wizard = Robolectric.buildActivity(CreateTeamPromotionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();

        click(R.id.share_group);
        type(R.id.team_name_edit_field, "Ops");
        type(R.id.new_team_member_field, "ann@example.com");
        click(R.id.add_another_member_button);
        // The second address has no @, so create keeps the wizard on the email screen, lists only
        // the bad address and sends no invite.
        type(R.id.new_team_member_field, "bob-at-example.com");
        click(R.id.create_button);
        await(() -> wizard.findViewById(R.id.edit_emails_button) != null);
        assertEquals(List.of("bob-at-example.com"), emails());
        assertEquals(List.of(), server.invites(OWNER));

        click(R.id.edit_emails_button);
        // Row 1 is the bad address, since the valid one was entered first; removing it and typing
        // the corrected one leaves two members.
        laidOut(wizard.findViewById(R.id.entered_members_emails)).getChildAt(1).findViewById(R.id.remove_button).performClick();
        type(R.id.new_team_member_field, "bob@example.com");
        // The server URL is saved and swapped for one the test expects to fail, so create shows
        // retry; restoring it before retry lets the same request go through.
        String url = TermiusStorage.getInstance().getPreferences().getString("sync_server_url", null);
        TermiusStorage.getInstance().getPreferences().edit().putString("sync_server_url", "http://127.0.0.1:1/").commit();
        click(R.id.create_button);
        await(() -> wizard.findViewById(R.id.retry_button) != null);
        TermiusStorage.getInstance().getPreferences().edit().putString("sync_server_url", url).commit();
        click(R.id.retry_button);
        await(() -> wizard.findViewById(R.id.done_button) != null);
        // Both invites reach the server only through the retry.
        assertEquals(List.of("ann@example.com", "bob@example.com"), server.invites(OWNER));

        click(R.id.done_button);
        // Done hands the group to the sharing screen with the silent action and the group's id,
        // then closes the wizard.
        Intent share = shadowOf(wizard).getNextStartedActivity();
        assertEquals("move_group_and_share_silently", share.getAction());
        assertEquals(prod, share.getLongExtra("group_id", -1));
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void theGroupIsSharedSilentlyWithWhatTheRulesTake() throws Exception {
        long prod = logInWithHosts();
        // As the wizard starts it once the team is set up.
        GroupSharingActivity sharing = Robolectric.buildActivity(GroupSharingActivity.class,
                new Intent("move_group_and_share_silently").putExtra("group_id", prod)).setup().get();
        // The silent flow ends on the success fragment; run then finishes pending work before the
        // server's sets are read.
        await(() -> sharing.getSupportFragmentManager().findFragmentById(R.id.sharing_fragment_container) instanceof GroupSharingSuccessFragment);
        run();

        // In id order, web inside Prod is shared and db outside it is not, the eu tag they share
        // is shared, and of the two tag links only web's is; the identity attached to web is
        // marked shared locally.
        assertEquals(List.of(true), shared("group_set"));
        assertEquals(List.of(true, false), shared("host_set"));
        assertEquals(List.of(true), shared("tag_set"));
        assertEquals(List.of(true, false), shared("taghost_set"));
        assertTrue(SAFactory.getInstance().getIdentityDBAdapter().getItemListWhichNotDeleted().get(0).isShared());
    }

    @Test
    public void theSharingScreenSharesWhatTheRulesTake() throws Exception {
        long prod = logInWithHosts();
        SshNavigationDrawerActivity main = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        // The launcher starts the screen for a result, so its intent comes from
        // getNextStartedActivityForResult.
        GroupSharingActivity.launcher.openSharingScreen(main, SAFactory.getInstance().getGroupDBAdapter().getItemByLocalId(prod));
        GroupSharingActivity sharing = Robolectric.buildActivity(GroupSharingActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        idle();
        sharing.findViewById(R.id.share_group).performClick();
        idle();

        SAFactory factory = SAFactory.getInstance();
        // The same rule as the silent path, checked in local storage with web first: only the
        // group's host, its tag link, the tag and the identity are shared.
        assertEquals(List.of(true, false), flags(factory.getHostDBAdapter().getItemListWhichNotDeleted()));
        assertEquals(List.of(true, false), flags(factory.getTagHostDBAdapter().getItemListWhichNotDeleted()));
        assertEquals(List.of(true), flags(factory.getTagDBAdapter().getItemListWhichNotDeleted()));
        assertEquals(List.of(true), flags(factory.getIdentityDBAdapter().getItemListWhichNotDeleted()));
    }

    // A user with no team: the group Prod with web (identity deploy, tag eu) and db outside it, also tagged eu.
    private long logInWithHosts() throws Exception {
        signUp(OWNER, "pw");
        // The profile and bulk sync finish before anything is created.
        helper().startProfileAndBulkSync();
        run();
        long prod = SAFactory.getInstance().getGroupApiAdapter().postItem(new GroupDBModel("Prod", null, null, null));
        HostManager manager = SAFactory.getInstance().createHostManager(helper());
        SshProperties ssh = new SshProperties();
        ssh.setIdentity(new Identity(null, "deploy", "s3cret"));
        // web gets Prod, an identity and a new eu tag; the saved tag is then read back so db
        // reuses it rather than creating a second eu.
        manager.saveHost(new Host("web.local", "web", ssh, null, null,
                SAFactory.getInstance().getGroupDBAdapter().getItemByLocalId(prod), false), new ChainingHost(), List.of(new TagDBModel("eu")));
        TagDBModel eu = SAFactory.getInstance().getTagDBAdapter().getItemListWhichNotDeleted().get(0);
        manager.saveHost(new Host("db.local", "db", new SshProperties(), null, null, null, false), new ChainingHost(), List.of(eu));
        return prod;
    }

    // The shared flags of a set's items on the server, in the order of their ids.
    private List<Boolean> shared(String set) {
        List<JsonObject> items = new ArrayList<>(server.stored(OWNER, set));
        // Ids are ordered by subtraction, which holds while they stay far from the integer limits.
        items.sort((a, b) -> a.get("id").getAsInt() - b.get("id").getAsInt());
        List<Boolean> flags = new ArrayList<>();
        items.forEach(item -> flags.add(item.get("is_shared").getAsBoolean()));
        return flags;
    }

    private static List<Boolean> flags(List<? extends SyncableModel> items) {
        List<Boolean> flags = new ArrayList<>();
        items.forEach(item -> flags.add(item.isShared()));
        return flags;
    }

    private List<String> emails() {
        RecyclerView list = laidOut(wizard.findViewById(R.id.entered_members_emails));
        List<String> emails = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            emails.add(((TextView) list.getChildAt(i).findViewById(R.id.member_email)).getText().toString());
        }
        return emails;
    }

    /**
     * Measuring and laying the list out in a fixed 1000 by 2000 box gives it child views that the
     * tests can read and click.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private void type(int id, String text) {
        ((EditText) wizard.findViewById(id)).setText(text);
        idle();
    }

    private void click(int id) {
        wizard.findViewById(id).performClick();
        idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of idle plus a 10 ms sleep, about ten seconds, then an assertion, so a
        // timeout fails with a message instead of a later null.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("not reached in time", done.getAsBoolean());
    }

    private static void idle() {
        // Runs everything queued on the paused main looper up to now.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
