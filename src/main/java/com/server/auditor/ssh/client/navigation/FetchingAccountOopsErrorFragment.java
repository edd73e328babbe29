/*
 * Generic error screen for the account fetch, wired through the close callback. onViewCreated
 * registers this fragment as a CloseListener on the activity-scoped BulkAccountPresenter and
 * stores that object as the presenter. Only when onClose is called does the retry button get a
 * listener, which calls retry on the shared presenter. Views found by id are cached until
 * onDestroyView.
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

public final class FetchingAccountOopsErrorFragment extends Fragment implements FetchingAccountPresenter.CloseListener {
    private FetchingAccountPresenter presenter;
    private HashMap viewCache;

    /**
     * Null before onViewCreated runs. The click listener reads it when clicked, not when the
     * listener is registered.
     */
    public static final FetchingAccountPresenter requirePresenter(FetchingAccountOopsErrorFragment fragment) {
        return fragment.presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fetching_account_oops_error_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Activity scope makes this the same instance the other account-fetch fragments obtain.
        ViewModel sharedViewModel = (new ViewModelProvider(requireActivity())).get(BulkAccountPresenter.class);
        ((BulkAccountPresenter)sharedViewModel).attachListener((FetchingAccountPresenter.CloseListener)this);
        this.presenter = (FetchingAccountPresenter)sharedViewModel;
    }

    /**
     * Provides callback for fetching error view for retrying fetch
     */
    @Override
    public void onClose() {
        // Requires a live view: after onDestroyView, findCachedView returns null and there is no
        // button to wire.
        MaterialButton retryButton = (MaterialButton) this.findCachedView(ViewIds.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                FetchingAccountPresenter currentPresenter = FetchingAccountOopsErrorFragment.requirePresenter(FetchingAccountOopsErrorFragment.this);
                currentPresenter.retry();
            }
        });
    }

    /**
     * Checks the map first. Only a miss calls findViewById on the root, and the result is stored
     * under the id even when it is null.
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
