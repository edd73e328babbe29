/*
 * Displays a list of member emails, each marked invited or not, with edit and back buttons whose
 * clicks go to the shared wizard presenter. onViewCreated fetches the activity-scoped
 * CreateTeamPromotionViewModel, registers itself with bindReadyView and keeps the object as its
 * CreateTeamPresenter. bindViews creates the MemberEmailsAdapter and configures the list.
 * showFailedEmails must come after bindViews, since it replaces that adapter's items.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration;

import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class TeamCreationFragment extends Fragment implements CreateTeamPresenter.NotSentCallback {
    /**
     * Throws UninitializedPropertyAccessException when read before onViewCreated assigns
     * presenter.
     */
    public static final CreateTeamPresenter getPresenter(TeamCreationFragment teamCreationFragment) {
        CreateTeamPresenter createTeamPresenter = teamCreationFragment.presenter;
        if (createTeamPresenter != null) {
            return createTeamPresenter;
        }
        Intrinsics.throwUninitializedPropertyAccessException("presenter");
        throw null;
    }

    private HashMap viewCache;
    /**
     * Created by bindViews. Until then it is null, and showFailedEmails throws.
     */
    private MemberEmailsAdapter adapter;
    private CreateTeamPresenter presenter;

    @Override
    public void bindViews() {
        // The spacing dimension, converted to whole pixels.
        int itemSpacing = getResources().getDimensionPixelSize(R.dimen.team_entities_vertical_spacing);
        // Each call builds a new, empty adapter, so items shown by an earlier adapter are not
        // carried over.
        this.adapter = new MemberEmailsAdapter();
        RecyclerView recyclerView = (RecyclerView) findCachedView(ViewIds.entered_members_emails);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "entered_members_emails");
        MemberEmailsAdapter memberEmailsAdapter = this.adapter;
        if (memberEmailsAdapter != null) {
            recyclerView.setAdapter(memberEmailsAdapter);
            RecyclerView recyclerView2 = (RecyclerView) findCachedView(ViewIds.entered_members_emails);
            Intrinsics.checkExpressionValueIsNotNull(recyclerView2, "entered_members_emails");
            recyclerView2.setItemAnimator(new DefaultItemAnimator());
            ((RecyclerView) findCachedView(ViewIds.entered_members_emails)).addItemDecoration(new SpacingItemDecoration(0, itemSpacing));
            RecyclerView recyclerView3 = (RecyclerView) findCachedView(ViewIds.entered_members_emails);
            Intrinsics.checkExpressionValueIsNotNull(recyclerView3, "entered_members_emails");
            // requireContext throws if the fragment is not attached.
            recyclerView3.setLayoutManager(new LinearLayoutManager(requireContext()));
            findCachedView(ViewIds.edit_emails_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    TeamCreationFragment.getPresenter(TeamCreationFragment.this).onEditEmailsClicked();
                }
            });
            findCachedView(ViewIds.back_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The back button is routed to onDismissClicked rather than onBackClicked.
                    TeamCreationFragment.getPresenter(TeamCreationFragment.this).onDismissClicked();
                }
            });
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("adapter");
        throw null;
    }

    @Override
    public void showFailedEmails(List<MemberItem> list) {
        Intrinsics.checkParameterIsNotNull(list, "failedEmails");
        MemberEmailsAdapter memberEmailsAdapter = this.adapter;
        if (memberEmailsAdapter != null) {
            memberEmailsAdapter.getItems().clear();
            MemberEmailsAdapter memberEmailsAdapter2 = this.adapter;
            if (memberEmailsAdapter2 != null) {
                memberEmailsAdapter2.getItems().addAll(list);
                RecyclerView.Adapter recyclerAdapter = this.adapter;
                if (recyclerAdapter != null) {
                    // The whole list is replaced without per-item tracking, so every row is
                    // redrawn.
                    recyclerAdapter.notifyDataSetChanged();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("adapter");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        return layoutInflater.inflate(R.layout.invites_not_sent_fragment_layout, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, bundle);
        ViewModel viewModel = new ViewModelProvider(requireActivity()).get(CreateTeamPromotionViewModel.class);
        CreateTeamPromotionViewModel createTeamPromotionViewModel = (CreateTeamPromotionViewModel) viewModel;
        // Registration happens before presenter is assigned. The click listeners read presenter
        // only when a click happens, by which time this method has finished.
        createTeamPromotionViewModel.bindReadyView(this);
        Intrinsics.checkExpressionValueIsNotNull(viewModel, "ViewModelProvider(requir…agment)\n                }");
        this.presenter = (CreateTeamPresenter) viewModel;
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    // Looks a view up by id once and keeps it until the view is destroyed.
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                // With no root view there is nothing to search, so null is returned and nothing is
                // cached.
                return null;
            }
            view = rootView.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops cached views of the destroyed hierarchy so a new view does not reuse them; the
        // adapter field is left in place.
        clearViewCache();
    }
}
