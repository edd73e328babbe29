/*
 * Offline error screen for the account fetch. After inflation it registers itself as a
 * CancelListener on the activity-scoped BulkAccountPresenter and keeps that object as its
 * FetchingAccountPresenter. When the presenter calls onCancel, the retry button gets a listener
 * that calls retry. Found views are cached per id and dropped in onDestroyView.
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

public final class FetchingAccountOfflineErrorFragment extends Fragment implements FetchingAccountPresenter.CancelListener {
    private FetchingAccountPresenter presenter;
    private HashMap viewCache;

    /**
     * Returns null until onViewCreated assigns the presenter. The retry listener reads it at click
     * time.
     */
    public static final FetchingAccountPresenter requirePresenter(FetchingAccountOfflineErrorFragment fragment) {
        return fragment.presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fetching_account_offline_error_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewModel sharedViewModel = (new ViewModelProvider(requireActivity())).get(BulkAccountPresenter.class);
        ((BulkAccountPresenter)sharedViewModel).attachListener((FetchingAccountPresenter.CancelListener)this);
        // The same view model object is both the listener registry and the presenter, so attaching
        // and retry reach one shared instance.
        this.presenter = (FetchingAccountPresenter)sharedViewModel;
    }

    @Override
    public void onCancel() {
        // Retry has no effect until this callback arrives. The view must still exist here, since
        // findCachedView yields null after onDestroyView.
        MaterialButton retryButton = (MaterialButton) this.findCachedView(ViewIds.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                FetchingAccountPresenter currentPresenter = FetchingAccountOfflineErrorFragment.requirePresenter(FetchingAccountOfflineErrorFragment.this);
                currentPresenter.retry();
            }
        });
    }


    /**
     * Caches views by id. On a miss it searches getView(), and when there is no root it returns
     * null without storing anything.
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
