/*
 * Drives the host create, edit and duplicate screens under Robolectric through EditorScreen, then
 * checks the stored hosts. The tests cover a host with SSH and Telnet settings, a parent group and
 * tags, hostname validation, edit and duplicate, filling the form from a service found on the LAN,
 * and choosing a jump host in the chaining picker. Stored rows are read through the host adapter
 * and turned back into Host models by screen.host(). onlyHost() also asserts that exactly one host
 * exists.
 */
package com.server.auditor.ssh.client.ui.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.editor.EditorScreen;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.widget.editors.TagsEditorLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNsdManager;

import java.net.InetAddress;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HostEditorsTest {

    private final EditorScreen screen = new EditorScreen();

    @Test
    public void createAHostWithSshTelnetAParentGroupAndTwoTags() throws Exception {
        // The group is created first so that it is on offer when the parent picker opens.
        long prod = SAFactory.getInstance().getGroupApiAdapter().postItem(new GroupDBModel("Prod", null, null, null));
        screen.open(CreateHostFragment.newInstance(null));
        screen.type(R.id.alias_edit_text, "web");
        screen.type(R.id.host_edit_text, "10.0.0.5");
        screen.type(R.id.ssh_port_edit_text, "2222");
        screen.type(R.id.ssh_username_edit_text, "root");
        screen.type(R.id.ssh_password_edit_text, "secret");
        // The Telnet section is opened through its header before its port is typed.
        screen.click(R.id.telnet_head_layout);
        screen.type(R.id.telnet_port_edit_text, "2323");
        // The comma-separated entry becomes two tags, which the size check at the end counts.
        screen.type(R.id.tags_edit_text, "eu, sql");
        screen.click(R.id.parent_group_item_layout);
        screen.pick("Prod");
        screen.saveAndWait();

        Host host = onlyHost();
        assertEquals("web", host.getAlias());
        assertEquals("10.0.0.5", host.getHost());
        // The host's group is the Prod row picked in the parent picker.
        assertEquals(prod, host.getGroup().getIdInDatabase());
        assertEquals(Integer.valueOf(2222), host.getSshProperties().getPort());
        assertEquals("root", host.getSshProperties().getIdentity().getUsername());
        assertEquals("secret", host.getSshProperties().getIdentity().getPassword());
        assertEquals(Integer.valueOf(2323), host.getTelnetProperties().getPort());
        assertEquals(2, TagsEditorLayout.loadTags(host).size());
    }

    @Test
    public void aHostnameIsRequiredAndHasNoSpaces() {
        screen.open(CreateHostFragment.newInstance(null));
        screen.type(R.id.alias_edit_text, "web");
        // Saving with no hostname sets the required-field error; a hostname with a space then sets
        // the no-spaces error instead.
        screen.save();
        assertEquals("This field is required", String.valueOf(((EditText) screen.activity.findViewById(R.id.host_edit_text)).getError()));
        screen.type(R.id.host_edit_text, "my host");
        screen.save();
        assertEquals("A hostname has no spaces", String.valueOf(((EditText) screen.activity.findViewById(R.id.host_edit_text)).getError()));
        // Both saves were refused, so no host row was written.
        assertTrue(SAFactory.getInstance().getHostDBAdapter().getItemListWhichNotDeleted().isEmpty());
    }

    @Test
    public void editAndDuplicateAHost() throws Exception {
        // The first save carries only a hostname and an SSH username.
        screen.open(CreateHostFragment.newInstance(null));
        screen.type(R.id.host_edit_text, "db.local");
        screen.type(R.id.ssh_username_edit_text, "admin");
        screen.saveAndWait();

        // forConnection on the stored host opens the edit screen for that row.
        screen.open(EditHostFragment.forConnection(onlyHost()));
        screen.type(R.id.alias_edit_text, "db");
        screen.type(R.id.ssh_port_edit_text, "2200");
        screen.saveAndWait();
        Host edited = onlyHost();
        assertEquals("db", edited.getAlias());
        assertEquals(Integer.valueOf(2200), edited.getSshProperties().getPort());

        // A duplicate saved unchanged adds a second row with the same alias, port and username.
        screen.open(DuplicateHostFragment.forConnection(edited));
        screen.saveAndWait();
        List<HostDBModel> hosts = SAFactory.getInstance().getHostDBAdapter().getItemListWhichNotDeleted();
        assertEquals(2, hosts.size());
        // The copy is taken to be the second row, after the original.
        Host copy = screen.host(hosts.get(1).getIdInDatabase());
        assertEquals("db", copy.getAlias());
        assertEquals(Integer.valueOf(2200), copy.getSshProperties().getPort());
        assertEquals("admin", copy.getSshProperties().getIdentity().getUsername());
        // The copy gets an identity id of its own instead of sharing the original's.
        assertNotEquals(screen.host(hosts.get(0).getIdInDatabase()).getSshProperties().getIdentity().getId(),
                copy.getSshProperties().getIdentity().getId());
    }

    @Test
    public void aServerFoundOnTheLanFillsTheHostnameField() throws Exception {
        screen.open(CreateHostFragment.newInstance(null));
        // Starts LAN discovery. The shadow hands back the listener registered for "_ssh._tcp", and
        // the test reports a found service through it.
        screen.click(R.id.search_local_hosts_image_button);
        ShadowNsdManager nsd = Shadow.extract(screen.activity.getSystemService(Context.NSD_SERVICE));
        NsdManager.DiscoveryListener listener = nsd.getDiscoveryListeners("_ssh._tcp").get(0);
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName("build-server");
        info.setHost(InetAddress.getByName("192.168.1.7"));
        info.setPort(2201);
        listener.onServiceFound(info);
        // Runs the pending main-thread work, so the found service is listed before it is picked.
        EditorScreen.idle();
        screen.pick("build-server");

        assertEquals("192.168.1.7", screen.text(R.id.host_edit_text));
        assertEquals("build-server", screen.text(R.id.alias_edit_text));
        assertEquals("2201", screen.text(R.id.ssh_port_edit_text));
        // The SSH section is shown, because picking the service filled its port with 2201.
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.expandable_ssh).getVisibility());
    }

    @Test
    public void theChainingRowPicksTheHostsToJumpThrough() throws Exception {
        // The jump host is saved directly through a host manager before the screen opens, so it is
        // on offer in the chaining picker.
        long jump = SAFactory.getInstance().createHostManager(SAFactory.getInstance().getSyncManager())
                .saveHost(new Host("10.0.0.1", "jump", new SshProperties(), null, null, null, false), new ChainingHost(), List.of());
        screen.open(CreateHostFragment.newInstance(null));
        screen.type(R.id.alias_edit_text, "api");
        screen.type(R.id.host_edit_text, "10.0.0.2");
        screen.click(R.id.ssh_chaining_hosts_text_view);
        RecyclerView picker = (RecyclerView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // RecyclerView creates its child views only during layout, so the dialog's list is
        // measured and laid out by hand before its first row is clicked.
        picker.measure(0, 0);
        picker.layout(0, 0, 1000, 1000);
        picker.getChildAt(0).performClick();
        assertEquals("jump", screen.text(R.id.ssh_chaining_hosts_text_view));
        screen.saveAndWait();

        // The second row is the api host, because the jump host was stored first.
        HostDBModel api = SAFactory.getInstance().getHostDBAdapter().getItemListWhichNotDeleted().get(1);
        // The chain is looked up by the api host's SSH config, and its first host must be the jump
        // host.
        assertEquals(jump, (long) SAFactory.getInstance().getChainHostsDBAdapter()
                .getChainHostAppModelByConfigId(api.getSshConfigId()).getHostList().get(0).getId());
    }

    /**
     * Fails unless exactly one non-deleted host exists, then loads it as a Host through the
     * screen.
     */
    private Host onlyHost() {
        List<HostDBModel> hosts = SAFactory.getInstance().getHostDBAdapter().getItemListWhichNotDeleted();
        assertEquals(1, hosts.size());
        return screen.host(hosts.get(0).getIdInDatabase());
    }
}
