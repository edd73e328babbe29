/*
 * Shows an error screen with retry and close buttons and forwards those clicks to the shared
 * wizard presenter. On view creation it fetches the activity-scoped CreateTeamPromotionViewModel
 * and registers itself with bindSuccessView. It keeps the same object as its CreateTeamPresenter.
 * A small id-to-view cache serves view lookups until the view is destroyed.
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
import com.server.auditor.ssh.client.ViewIds;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class SharingConfirmFragment extends Fragment implements CreateTeamPresenter.OopsErrorCallback {
    /**
     * Static accessor used by the click listeners. It throws UninitializedPropertyAccessException
     * if presenter is read before onViewCreated assigns it.
     */
    public static final CreateTeamPresenter getPresenter(SharingConfirmFragment sharingConfirmFragment) {
        CreateTeamPresenter createTeamPresenter = sharingConfirmFragment.presenter;
        if (createTeamPresenter != null) {
            return createTeamPresenter;
        }
        Intrinsics.throwUninitializedPropertyAccessException("presenter");
        throw null;
    }

    /**
     * Map from Integer view id to View, created lazily by findCachedView.
     */
    private HashMap viewCache;
    private CreateTeamPresenter presenter;

    @Override
    public void bindViews() {
        // Must run only while the view exists. Otherwise findCachedView returns null and setting
        // the listener throws.
        findCachedView(ViewIds.retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SharingConfirmFragment.getPresenter(SharingConfirmFragment.this).onTryAgainClicked();
            }
        });
        findCachedView(ViewIds.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SharingConfirmFragment.getPresenter(SharingConfirmFragment.this).onCloseClicked();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        return layoutInflater.inflate(R.layout.create_team_oops_error_fragment_layout, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, bundle);
        // With requireActivity() as the owner, every fragment of the activity receives the same
        // view model instance.
        ViewModel viewModel = new ViewModelProvider(requireActivity()).get(CreateTeamPromotionViewModel.class);
        ((CreateTeamPromotionViewModel) viewModel).bindSuccessView(this);
        Intrinsics.checkExpressionValueIsNotNull(viewModel, "ViewModelProvider(requir…agment)\n                }");
        // The view model must implement CreateTeamPresenter, or this cast throws
        // ClassCastException.
        this.presenter = (CreateTeamPresenter) viewModel;
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    // Looks a view up by id once and keeps it until the view is destroyed.
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            View rootView = getView();
            // Before onCreateView, or after the view is gone, there is nothing to search, so null
            // is returned and nothing is cached.
            if (rootView == null) {
                return null;
            }
            // A missing id caches null, which the next call treats as a miss and searches again.
            view = rootView.findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here stops a recreated view from being served views of the destroyed hierarchy.
        clearViewCache();
    }
}
