/*
 * Drives the Bonjour picker fragment through a fake network service discovery. The test shows the
 * picker over the main activity, then plays by hand the discovery listener the picker registered
 * with the shadow NsdManager. It checks the refresh spinner, the filled list and the item handed
 * to the callback on a tap.
 */
package com.server.auditor.ssh.client.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.widget.ListView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ui.connections.bonjour.items.BonjourItem;
import com.server.auditor.ssh.client.ui.connections.bonjour.items.BonjourServiceItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNsdManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /**
     * Built once per test instance; setup() takes the activity through create, start and resume,
     * so its fragment manager can host the picker.
     */
    private final SshNavigationDrawerActivity activity =
            Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();

    @Test
    public void bonjourListIsFilledFromNsdManagersAnswers() {
        List<BonjourItem> picked = new ArrayList<>();
        BonjourListFragment picker = new BonjourListFragment();
        // Every tapped item lands in picked, so the end of the test can read what the callback
        // received.
        picker.setCallback(picked::add);
        picker.show(activity.getSupportFragmentManager());
        // Idling the main looper runs the pending fragment transaction; before it the picker has
        // no view and no discovery listener.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowNsdManager nsd = Shadow.extract(activity.getSystemService(Context.NSD_SERVICE));
        // Taking the first listener for "_ssh._tcp" also shows the picker asked for that service
        // type; with no such listener, get(0) would throw.
        NsdManager.DiscoveryListener listener = nsd.getDiscoveryListeners("_ssh._tcp").get(0);
        MultiSwipeRefreshLayout refresh = picker.getView().findViewById(R.id.swipe_refresh_layout);
        listener.onDiscoveryStarted("_ssh._tcp");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(refresh.isRefreshing());
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName("build-server");
        listener.onServiceFound(info);
        // Found comes before stopped, so the item must outlive the end of discovery, and the
        // spinner stops only on the stop callback.
        listener.onDiscoveryStopped("_ssh._tcp");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(refresh.isRefreshing());

        ListView list = picker.getView().findViewById(R.id.listViewWithItems);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(info, ((BonjourServiceItem) picked.get(0)).getInfo());
    }
}
