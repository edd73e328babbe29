/*
 * Shows the account-setup progress layout in the downgrade-to-personal flow. After inflation it
 * registers itself as the OnMoveCallback of the activity-scoped DowngradeToPersonalViewModel. Its
 * onMove handler is empty.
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

public final class SettingUpAccountFragment extends Fragment implements DowngradeToPersonalView.OnMoveCallback {
    private HashMap viewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_up_account_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Activity scope makes this the same instance that other fragments of the flow obtain.
        ViewModel sharedViewModel = (new ViewModelProvider(requireActivity())).get(DowngradeToPersonalViewModel.class);
        ((DowngradeToPersonalViewModel)sharedViewModel).attachCallback((DowngradeToPersonalView.OnMoveCallback)this);
        // Assumes DowngradeToPersonalViewModel implements DowngradeToPersonalView; otherwise the cast
        // throws.
        DowngradeToPersonalView presenter = (DowngradeToPersonalView)sharedViewModel;
    }

    @Override
    public void onMove() {
    }

    /**
     * Returns at once when the map was never created.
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
