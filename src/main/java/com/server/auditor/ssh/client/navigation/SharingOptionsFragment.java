/*
 * Shows the offline error screen of the team creation flow, with retry and close buttons. Once its
 * view exists it fetches the activity-scoped CreateTeamPromotionViewModel, registers itself as the
 * error view, and keeps the same object as its CreateTeamPresenter. bindViews, part of the
 * BackCallback contract, wires both buttons to that presenter. Views are found once through a
 * small id cache that is emptied when the view is destroyed.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;

import java.util.HashMap;

public final class SharingOptionsFragment extends Fragment implements CreateTeamPresenter.BackCallback {

    private HashMap viewCache;
    private CreateTeamPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.create_team_offline_error_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CreateTeamPromotionViewModel viewModel = new ViewModelProvider(requireActivity()).get(CreateTeamPromotionViewModel.class);
        viewModel.bindErrorView(this);
        // The listeners read presenter when tapped, not when created, so they work as long as no
        // tap arrives before this assignment.
        this.presenter = (CreateTeamPresenter) viewModel;
    }

    @Override
    public void bindViews() {
        findCachedView(ViewIds.retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                presenter.onTryAgainClicked();
            }
        });
        findCachedView(ViewIds.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                presenter.onCancelClicked();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears cached views so a later view hierarchy is never served views from the destroyed
        // one.
        clearViewCache();
    }

    public void clearViewCache() {
        HashMap map = this.viewCache;
        if (map != null) {
            map.clear();
        }
    }

    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                // Before onCreateView or after onDestroyView there is no root, so null is returned
                // and nothing is cached.
                return null;
            }
            view = rootView.findViewById(viewId);
            // A null lookup is stored too, but get then returns null again, so a missing view is
            // looked up anew on the next call.
            this.viewCache.put(Integer.valueOf(viewId), view);
        }
        return view;
    }
}
