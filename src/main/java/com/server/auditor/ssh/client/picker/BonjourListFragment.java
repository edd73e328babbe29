/*
 * Picker listing services found on the local network through Android's NsdManager, driven by
 * BonjourDiscoverer. Discovery runs between onResume and onPause, and each start creates a new
 * listener. Found services are appended on the UI thread by posting to the refresh layout,
 * updating both the services adapter and the base item list. A swipe restarts discovery with an
 * empty list; swiping is disabled while discovery runs and re-enabled when it stops.
 */
package com.server.auditor.ssh.client.picker;

import android.annotation.TargetApi;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.bonjour.BonjourServicesAdapter;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.ui.connections.bonjour.discovery.BonjourDiscoverer;
import com.server.auditor.ssh.client.ui.connections.bonjour.items.BonjourItem;
import com.server.auditor.ssh.client.ui.connections.bonjour.items.BonjourServiceItem;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class BonjourListFragment extends ListPickerFragment<BonjourItem> {

    /**
     * Set on each start and cleared on each stop, so it holds the listener of the current
     * discovery run only.
     */
    private NsdManager.DiscoveryListener discoveryListener;
    private BonjourDiscoverer discoverer;
    private MultiSwipeRefreshLayout refreshLayout;
    private BonjourServicesAdapter servicesAdapter;

    private void stopDiscovery() {
        discoverer.stopDiscovery();
        discoveryListener = null;
    }

    private NsdManager.DiscoveryListener createDiscoveryListener() {
        return new NsdManager.DiscoveryListener() {
            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            }

            @Override
            public void onDiscoveryStarted(String serviceType) {
                // NsdManager callbacks arrive off the main thread, so UI changes are posted to the
                // layout's thread.
                if (refreshLayout != null) {
                    refreshLayout.post(() -> {
                        if (refreshLayout == null) {
                            return;
                        }

                        // If a refresh is already showing, as when the user swiped, the state is
                        // left as is.
                        if (refreshLayout.isRefreshing()) {
                            return;
                        }

                        // Swiping is disabled while discovery runs so another refresh cannot start
                        // over it.
                        refreshLayout.setEnabled(false);
                        refreshLayout.setRefreshing(true);
                    });
                }
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                if (refreshLayout != null) {
                    refreshLayout.post(() -> {
                        if (refreshLayout == null) {
                            return;
                        }

                        refreshLayout.setRefreshing(false);
                        refreshLayout.setEnabled(true);
                    });
                }
            }

            @Override
            public void onServiceFound(NsdServiceInfo info) {
                Timber.d("onServiceFound %s", info.toString());
                refreshLayout.post(() -> {
                    // The post may run after the fragment is detached; then the found service is
                    // dropped.
                    if (!isAdded()) {
                        return;
                    }
                    BonjourServiceItem service = new BonjourServiceItem(info, 0);
                    // A copy is needed because setItems clears its own list before adding; passing
                    // the same list would clear the source and leave the list empty.
                    List<BonjourItem> items = new ArrayList<>(BonjourListFragment.this.items);
                    items.add(service);
                    servicesAdapter.setItems(items);
                    setItems(items);
                });
            }

            @Override
            public void onServiceLost(NsdServiceInfo info) {
                Timber.d("onServiceLost %s", info.toString());
            }
        };
    }

    private void startDiscovery() {
        discoveryListener = createDiscoveryListener();
        discoverer.startDiscovery(discoveryListener);
    }

    @Override
    protected BaseAdapter createAdapter() {
        servicesAdapter = new BonjourServicesAdapter(getContext());
        servicesAdapter.setItems(items);

        return servicesAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        discoverer = new BonjourDiscoverer(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            refreshLayout = (MultiSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
            refreshLayout.setSwipeableChildren(R.id.listViewWithItems);
            refreshLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3);
            refreshLayout.setSwipeableChildren(R.id.listViewWithItems);

            // Refresh stops the current run, empties the list and starts again, so services found
            // earlier must be rediscovered to reappear.
            refreshLayout.setOnRefreshListener(() -> {
                stopDiscovery();

                setItems(new ArrayList<>());
                startDiscovery();
            });
            // Swiping stays off until the first discovery run reports that it stopped.
            refreshLayout.setEnabled(false);
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping on pause and starting on resume keeps discovery tied to the visible screen.
        stopDiscovery();
    }

    @Override
    public void onResume() {
        super.onResume();
        startDiscovery();
    }

    @Override
    public int getTitleRes() {
        return R.string.select_bonjour;
    }
}
