/*
 * Shows a fixed layout whose done button hands the click to a CreateTeamPresenter taken from the
 * activity-scoped CreateTeamPromotionViewModel, to which this fragment also attaches itself as the
 * error callback. Views are found through findViewCached, which stores each lookup in a map keyed
 * by view id, and the map is emptied when the view is destroyed so a recreated view is searched
 * again.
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

public final class SharingRetryFragment extends Fragment implements CreateTeamPresenter.ErrorCallback {
    private CreateTeamPresenter presenter;
    private HashMap viewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.emails_sent_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The provider is scoped to the activity, so every fragment of that activity that asks for
        // this class gets the same view model instance.
        ViewModel viewModel = new ViewModelProvider(requireActivity()).get(CreateTeamPromotionViewModel.class);
        ((CreateTeamPromotionViewModel)viewModel).attachView((CreateTeamPresenter.ErrorCallback)this);
        // The same view model object serves as the presenter that the done button calls.
        this.presenter = (CreateTeamPresenter)viewModel;
    }

    @Override
    public void bindViews() {
        ((MaterialButton)this.findViewCached(ViewIds.done_button)).setOnClickListener(
                (View.OnClickListener)(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        // The presenter is read when the click happens; it stays null until
                        // onViewCreated has run.
                        CreateTeamPresenter currentPresenter = getPresenter(SharingRetryFragment.this);
                        currentPresenter.onDoneClicked();
                    }
                })
        );
    }

    /**
     * Empties the map but keeps it, so findViewCached reuses it after the view is recreated.
     */
    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    /**
     * The map is created on first use; on a miss the view is searched under getView(), and null is
     * returned while no view exists.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cachedView = (View)this.viewCache.get(id);
        if (cachedView == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }

            View foundView = rootView.findViewById(id);
            View createdView = foundView;
            cachedView = createdView;
            // A failed findViewById stores null, so a later call for that id searches again.
            viewCache.put(id, createdView);
        }

        return cachedView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, a recreated view would get cached views from the old, destroyed hierarchy.
        this.clearViewCache();
    }

    /**
     * Static accessor used by the click listener to reach the private presenter field.
     */
    public static final CreateTeamPresenter getPresenter(
            SharingRetryFragment fragment
    ) {
        CreateTeamPresenter currentPresenter = fragment.presenter;
        return currentPresenter;
    }
}
