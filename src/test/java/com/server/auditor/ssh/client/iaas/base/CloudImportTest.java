/*
 * Robolectric tests of the profile's AWS and DigitalOcean import rows, run against a local
 * CloudServer that accepts fixed credentials and lists two servers. Before each test both provider
 * URLs in preferences point at that server. Each test then signs up, opens the profile through the
 * main screen, taps a row and builds the import screen from the intent the row started. Results
 * are handed back to the profile by hand, and the local host table is checked afterwards.
 */
package com.server.auditor.ssh.client.iaas.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileActivity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.ServerTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.stream.Collectors;

import cloudserver.CloudServer;

/**
 * The profile's AWS and DigitalOcean import rows against the providers' replacement.
 */
public class CloudImportTest extends ServerTestBase {

    /**
     * Started before and stopped after every test, so each test gets its own instance.
     */
    private CloudServer cloud;
    private Activity profile;
    /**
     * The intent the profile started for a result, kept so the result can be delivered back
     * against it.
     */
    private Intent request;

    @Before
    public void startCloud() throws Exception {
        // The credentials given here are what the import screens must type to be accepted; the two
        // name=address pairs are the servers an import must produce.
        cloud = new CloudServer(0, "AKIDTEST", "s3cret", "do-token", "web-1=203.0.113.10", "db-1=203.0.113.11");
        cloud.start();
        // commit rather than apply writes the URLs synchronously, so they are in place before any
        // screen reads them.
        TermiusStorage.getInstance().getPreferences().edit()
                .putString("aws_server_url", cloud.url()).putString("do_server_url", cloud.url()).commit();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    // A logged-in user's profile, its import row tapped: the screen it opens for a result.
    private Activity openImport(int row) throws Exception {
        signUp("cy@example.com", "pw");
        SshNavigationDrawerActivity main = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view_bottom)).setSelectedItemId(R.id.settings_nav_item);
        // Stored in the field so importsTwoServers can deliver the import result to this profile.
        profile = Robolectric.buildActivity(UserProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        profile.findViewById(row).performClick();
        request = shadowOf(profile).getNextStartedActivity();
        return Robolectric.buildActivity(CloudServersActivity.class, request).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void importsTwoServers(Activity screen) throws Exception {
        screen.findViewById(R.id.import_button).performClick();
        drive(screen::isFinishing);
        // Robolectric does not route a finished activity's result to its caller, so the import
        // screen's result code and data are given to the profile manually, against the original
        // request.
        shadowOf(profile).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The count message appears on the profile only after it has handled the result.
        drive(() -> shown(profile.getWindow().getDecorView(), "Servers imported: 2"));
        // Hosts are compared as title plus address, in the order the database returns them, which
        // must match the server's list.
        assertEquals(Arrays.asList("web-1 203.0.113.10", "db-1 203.0.113.11"), SAFactory.getInstance().getHostDBAdapter()
                .getItemListWhichNotDeleted().stream().map(h -> h.getTitle() + " " + h.getAddress()).collect(Collectors.toList()));
    }

    @Test
    public void awsRowImportsTheInstances() throws Exception {
        Activity screen = openImport(R.id.importAWSLinLay);
        type(screen, R.id.editForAccessKey, "AKIDTEST");
        type(screen, R.id.editForSecretKey, "s3cret");
        type(screen, R.id.editForRegion, "eu-west-1");
        importsTwoServers(screen);
    }

    @Test
    public void digitalOceanRowImportsTheDroplets() throws Exception {
        Activity screen = openImport(R.id.importDigitalOceanLinLay);
        type(screen, R.id.editForAccessToken, "do-token");
        importsTwoServers(screen);
    }

    @Test
    public void anEmptyFieldOrARefusedKeyKeepsTheScreen() throws Exception {
        Activity screen = openImport(R.id.importAWSLinLay);
        type(screen, R.id.editForAccessKey, "AKIDOTHER");
        type(screen, R.id.editForSecretKey, "s3cret");
        screen.findViewById(R.id.import_button).performClick();
        // The empty region is caught on the screen before any request, so the error is already set
        // and no wait is needed.
        assertEquals("Required", String.valueOf(((EditText) screen.findViewById(R.id.editForRegion)).getError()));
        type(screen, R.id.editForRegion, "eu-west-1");
        screen.findViewById(R.id.import_button).performClick();
        // With the region filled in, the wrong key reaches the server, and its refusal becomes the
        // access key field's error.
        drive(() -> ((EditText) screen.findViewById(R.id.editForAccessKey)).getError() != null);
        assertEquals("AWS was not able to validate the provided access credentials",
                ((EditText) screen.findViewById(R.id.editForAccessKey)).getError().toString());
        assertFalse(screen.isFinishing());
        // Nothing was imported, so the host table stays empty.
        assertTrue(SAFactory.getInstance().getHostDBAdapter().getItemListWhichNotDeleted().isEmpty());
    }
}
