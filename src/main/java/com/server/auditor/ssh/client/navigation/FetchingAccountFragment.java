/*
 * Shows the account-fetching progress layout. Once the view exists, it obtains the activity-scoped
 * BulkAccountPresenter view model as a FetchingAccountPresenter. Nothing here registers listeners
 * or reads views after inflation.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;

import java.util.HashMap;

public final class FetchingAccountFragment extends Fragment {
    private HashMap viewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fetching_account_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewModel sharedViewModel = (new ViewModelProvider(requireActivity())).get(BulkAccountPresenter.class);
        // The cast requires BulkAccountPresenter to implement FetchingAccountPresenter; otherwise
        // it throws ClassCastException.
        FetchingAccountPresenter presenter = (FetchingAccountPresenter)sharedViewModel;
    }

    /**
     * Does nothing when the map was never created.
     */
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
