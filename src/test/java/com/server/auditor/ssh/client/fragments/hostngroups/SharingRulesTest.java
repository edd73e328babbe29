/*
 * Sets up a shared group, a host in it and a private host on a fresh SAFactory, marks some rows
 * shared by hand, then runs the sharing helper and checks which rows end up shared. The expected
 * flags are listed in table order as getItemListWhichNotDeleted returns it, which the test takes
 * to be save order.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import static org.junit.Assert.assertEquals;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.utils.groupmanager.HostManager;
import com.server.auditor.ssh.client.utils.groupmanager.IdentitySync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharingRulesTest {

    /**
     * JUnit makes a new instance for each test, so this initializer resets the factory before
     * every test.
     */
    private final SAFactory factory = resetFactory();

    @Test
    public void whatTheSharedHostsUseIsSharedAndWhatNoSharedItemUsesIsNot() {
        long prod = factory.getGroupApiAdapter().postItem(new GroupDBModel("Prod", null, null, null));
        GroupDBModel group = factory.getGroupDBAdapter().getItemByLocalId(prod);
        HostManager manager = factory.createHostManager(factory.getSyncManager());
        SshProperties ssh = new SshProperties();
        // web's config carries a new identity, which saving stores as a row of its own.
        ssh.setIdentity(new Identity(null, "deploy", "s3cret"));
        manager.saveHost(new Host("web.local", "web", ssh, null, null, group, false), new ChainingHost(), List.of(new TagDBModel("eu")));
        // The stored eu row is read back, so db links to that same tag instead of a new one with
        // the same title.
        TagDBModel eu = factory.getTagDBAdapter().getItemListWhichNotDeleted().get(0);
        manager.saveHost(new Host("db.local", "db", new SshProperties(), null, null, null, false), new ChainingHost(),
                List.of(eu, new TagDBModel("old")));
        // Shared before, but only by the private host db, or by nothing.
        share(factory.getTagDBAdapter(), 1);
        // The tag links are web to eu, db to eu and db to old, so index 2 is db's link to old.
        share(factory.getTagHostDBAdapter(), 2);
        IdentitySync.save(new Identity(null, "spare", "x"));
        // Index 1 is the spare identity, which no host uses.
        share(factory.getIdentityDBAdapter(), 1);

        HostGroupsFragmentHelper helper = new HostGroupsFragmentHelper();
        // Sharing is switched on for the group first, then the group's shared data is applied.
        helper.updateSharing(group, true);
        helper.applySharedGroupData(new SharedGroupData(group));

        // web, deploy and web's link to eu are shared, and so eu; db's links, old and spare are not.
        assertEquals(List.of(true, false), flags(factory.getSshConfigDBAdapter()));
        assertEquals(List.of(true, false), flags(factory.getIdentityDBAdapter()));
        assertEquals(List.of(true, false, false), flags(factory.getTagHostDBAdapter()));
        assertEquals(List.of(true, false), flags(factory.getTagDBAdapter()));
    }

    private static SAFactory resetFactory() {
        SAFactory.resetInstance();
        return SAFactory.getInstance();
    }

    // Marks the item at this position of the table shared.
    private static <T extends SyncableModel> void share(DbAdapterAbstract<T> adapter, int index) {
        T item = adapter.getItemListWhichNotDeleted().get(index);
        item.setShared(true);
        adapter.putItem(item);
    }

    private static List<Boolean> flags(DbAdapterAbstract<? extends SyncableModel> adapter) {
        List<Boolean> flags = new ArrayList<>();
        adapter.getItemListWhichNotDeleted().forEach(item -> flags.add(item.isShared()));
        return flags;
    }
}
