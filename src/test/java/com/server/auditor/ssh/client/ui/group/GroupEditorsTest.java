/*
 * Drives the group create and edit screens under Robolectric through EditorScreen. Each test types
 * into fields, clicks rows, picks list entries and saves, then reads the result back through
 * GroupDBAdapter. The tests cover SSH defaults on a nested group, fixing a parent cycle, keeping a
 * typed name across the parent picker, the duplicate-name warning and the unsynced-data menu item.
 * group() seeds rows through the API adapter with an optional parent and returns their local ids.
 */
package com.server.auditor.ssh.client.ui.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.editor.EditorScreen;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.utils.groupconfig.SshPropertiesFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GroupEditorsTest {

    /**
     * JUnit creates a new instance for each test, so every test gets its own screen.
     */
    private final EditorScreen screen = new EditorScreen();
    private final GroupDBAdapter groups = SAFactory.getInstance().getGroupDBAdapter();

    @Test
    public void createAGroupWithSshDefaultsInsideAnotherGroup() throws Exception {
        long prod = group("Prod", null);
        screen.open(CreateGroupFragment.newInstance(prod));
        screen.type(R.id.alias_edit_text, "Web");
        screen.type(R.id.ssh_port_edit_text, "2022");
        screen.type(R.id.ssh_username_edit_text, "deploy");
        screen.saveAndWait();

        // The new group is found under Prod, so newInstance(prod) set it as the parent.
        GroupDBModel web = groups.getItemsListByGroupId(prod).get(0);
        assertEquals("Web", web.getTitle());
        // The group's SSH defaults are read back by the group's local id, not from the group row
        // itself.
        SshProperties ssh = SshPropertiesFactory.create(web.getIdInDatabase());
        assertEquals(Integer.valueOf(2022), ssh.getPort());
        assertEquals("deploy", ssh.getIdentity().getUsername());
    }

    @Test
    public void movingAGroupUnderItsOwnSubgroupMendsTheCycle() throws Exception {
        long top = group("Top", null);
        long middle = group("Middle", top);
        long child = group("Child", middle);
        // Top > Middle > Child, and Middle is given its own child as parent.
        screen.open(EditGroupFragment.newInstance(middle));
        screen.click(R.id.parent_group_item_layout);
        screen.pick("Child");
        screen.saveAndWait();

        // The result is Middle under Child, with Child lifted to Top, Middle's old parent, so no
        // cycle remains.
        assertEquals(Long.valueOf(child), groups.getItemByLocalId(middle).getParentGroupId());
        assertEquals(Long.valueOf(top), groups.getItemByLocalId(child).getParentGroupId());
    }

    @Test
    public void theNameTypedBeforePickingTheParentIsKept() throws Exception {
        long prod = group("Prod", null);
        screen.open(CreateGroupFragment.newInstance(null));
        screen.type(R.id.alias_edit_text, "Web");
        screen.click(R.id.parent_group_item_layout);
        screen.pick("Prod");
        screen.saveAndWait();

        assertEquals("Web", groups.getItemsListByGroupId(prod).get(0).getTitle());
    }

    @Test
    public void aSecondGroupOfTheSameNameInTheSameParentIsAskedAbout() throws Exception {
        long top = group("Top", null);
        group("Web", top);
        screen.open(CreateGroupFragment.newInstance(top));
        screen.type(R.id.alias_edit_text, "Web");
        // Uses save() instead of saveAndWait(), because the save stops at a warning dialog that
        // must be answered first.
        screen.save();
        screen.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Same name", shadowOf(warning).getTitle().toString());
        // Confirming the warning still creates the group, so Top ends up with two groups named
        // Web.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.await(() -> groups.getItemsListByGroupId(top).size() == 2);
        assertEquals(2, groups.getItemsListByGroupId(top).size());
    }

    @Test
    public void unsyncedDataIsToldFromTheMenu() {
        // Sets the flag so the menu offers the unsynced-data item; the finally block removes it
        // again whatever the outcome.
        AppPreferences.getInstance().edit().putBoolean("has_unsynced_data", true).commit();
        try {
            screen.open(EditGroupFragment.newInstance(group("Prod", null)));
            shadowOf(screen.activity).clickMenuItem(R.id.unsynced_data);
            assertEquals("This group has unsynced changes",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        } finally {
            AppPreferences.getInstance().edit().remove("has_unsynced_data").commit();
        }
    }

    /**
     * Posts a group with the given title and parent, where a null parent means top level, and
     * returns its local id.
     */
    private long group(String title, Long parentId) {
        GroupDBModel group = new GroupDBModel(title, null, null, null);
        group.setParentGroupId(parentId);
        return SAFactory.getInstance().getGroupApiAdapter().postItem(group);
    }
}
