/*
 * Shows the sending-invites progress screen, whose title comes from the team-creation flow.
 * onViewCreated registers this fragment as the title view of the activity-scoped
 * CreateTeamPromotionViewModel, which then calls setTitleText with a string resource id. onReady
 * does nothing here.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;

import java.util.HashMap;

public final class SendingInvitesFragment extends Fragment implements CreateTeamPresenter.TitleView {
    private HashMap viewCache;

    @Override
    public void onReady() {
    }

    @Override
    public void setTitleText(int textId) {
       // Needs the view to exist, because findCachedView returns null before onViewCreated or
       // after onDestroyView.
       AppCompatTextView titleTextView = (AppCompatTextView) findCachedView(ViewIds.title_text);
       // textId is a string resource id, so setText resolves it against the current resources.
       titleTextView.setText(textId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sending_invites_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewModel sharedViewModel = (new ViewModelProvider(requireActivity())).get(CreateTeamPromotionViewModel.class);
        ((CreateTeamPromotionViewModel)sharedViewModel).attachTitleView((CreateTeamPresenter.TitleView)this);
        // The cast throws ClassCastException unless the view model implements CreateTeamPresenter.
        CreateTeamPresenter presenter = (CreateTeamPresenter)sharedViewModel;
    }

    /**
     * Caches findViewById results by id. When there is no root view it returns null without
     * touching the map.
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
