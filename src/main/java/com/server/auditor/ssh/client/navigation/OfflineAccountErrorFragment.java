/*
 * Offline error screen of the downgrade-to-personal flow, using the fetching-account offline
 * layout. After inflation it registers itself as the OnDoneCallback of the activity-scoped
 * DowngradeToPersonalViewModel and keeps that object as its DowngradeToPersonalView presenter.
 * When the view model calls onConfirm, the retry button gets a listener that calls
 * navigateToShare. Found views are cached per id until onDestroyView.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;

import java.util.HashMap;

public final class OfflineAccountErrorFragment extends Fragment implements DowngradeToPersonalView.OnDoneCallback {
    private DowngradeToPersonalView presenter;
    private HashMap viewCache;

    /**
     * Returns the stored presenter, or null before onViewCreated. The retry listener calls it when
     * clicked.
     */
    public static final DowngradeToPersonalView requirePresenter(OfflineAccountErrorFragment fragment) {
        return fragment.presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fetching_account_offline_error_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Activity scope gives every fragment of the flow the same view model instance.
        ViewModel sharedViewModel = (new ViewModelProvider(requireActivity())).get(DowngradeToPersonalViewModel.class);
        ((DowngradeToPersonalViewModel)sharedViewModel).attachCallback((DowngradeToPersonalView.OnDoneCallback)this);
        this.presenter = (DowngradeToPersonalView)sharedViewModel;
    }

    @Override
    public void onConfirm() {
        // Must run while the view exists, since findCachedView returns null once the view is
        // destroyed.
        MaterialButton retryButton = (MaterialButton) this.findCachedView(ViewIds.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                DowngradeToPersonalView currentPresenter = OfflineAccountErrorFragment.requirePresenter(OfflineAccountErrorFragment.this);
                currentPresenter.navigateToShare();
            }
        });
    }

    /**
     * Looks up the cache first. On a miss with no root view it returns null and leaves the map
     * unchanged.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            view = this.getView();
            if (view == null) {
                return null;
            }

            view = view.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
