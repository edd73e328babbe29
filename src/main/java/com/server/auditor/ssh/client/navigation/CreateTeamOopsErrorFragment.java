/*
 * Shows an error screen whose retry and close buttons drive the downgrade-to-personal flow. After
 * inflation the fragment registers itself as the cancel callback of the activity-scoped
 * DowngradeToPersonalViewModel and keeps that object as its presenter. When the view model calls
 * onCancel, retry gets a listener that calls navigateToShare and close gets one that calls
 * navigateBack. Views are looked up once per id and cached until the view is destroyed.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;

import java.util.HashMap;

public final class CreateTeamOopsErrorFragment extends Fragment implements DowngradeToPersonalView.OnCancelCallback {
    private DowngradeToPersonalView presenter;
    /**
     * Maps view ids to found views. findCachedView creates it on first use, and onDestroyView
     * empties it so no entry outlives its layout.
     */
    private HashMap viewCache;

    /**
     * Static accessor used by the click listeners. It returns null if called before onViewCreated
     * has set the presenter.
     */
    public static final DowngradeToPersonalView requirePresenter(CreateTeamOopsErrorFragment fragment) {
        return fragment.presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.create_team_oops_error_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoping the provider to the activity returns the same view model instance to every
        // fragment of that activity, so this screen shares flow state with the others.
        ViewModel sharedViewModel = (new ViewModelProvider(requireActivity())).get(DowngradeToPersonalViewModel.class);
        ((DowngradeToPersonalViewModel)sharedViewModel).attachCallback((DowngradeToPersonalView.OnCancelCallback)this);
        this.presenter = (DowngradeToPersonalView)sharedViewModel;
    }

    @Override
    public void onCancel() {
        // Must run while the view exists, because findCachedView returns null otherwise. Until
        // this callback fires, neither button has a listener.
        MaterialButton retryButton = (MaterialButton) this.findCachedView(ViewIds.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                DowngradeToPersonalView currentPresenter = CreateTeamOopsErrorFragment.requirePresenter(CreateTeamOopsErrorFragment.this);
                currentPresenter.navigateToShare();
            }
        });
        AppCompatImageView closeButton = (AppCompatImageView) this.findCachedView(ViewIds.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                DowngradeToPersonalView currentPresenter = CreateTeamOopsErrorFragment.requirePresenter(CreateTeamOopsErrorFragment.this);
                currentPresenter.navigateBack();
            }
        });
    }

    /**
     * Searches the root only on a cache miss, and returns null without caching when getView is
     * null. A null from findViewById is stored but still reads as a miss, so that id is searched
     * again next time.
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
        this.clearViewCache();
    }

}
