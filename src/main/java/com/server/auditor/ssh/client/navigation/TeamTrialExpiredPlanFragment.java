/*
 * Serves as the TeamExpiredPlanView of a PremiumPricePresenter, which it gets in onViewCreated
 * from the activity-scoped TermiusTrialExpiredViewModel and attaches to. The presenter then drives
 * the screen through the interface methods, which show or hide progress wheels, errors, subtitles,
 * a thank-you text and two lists of shared groups and team members. setupLists must run before
 * showGroups or showMembers, because it creates the two adapters they fill; each show call
 * replaces the whole list and redraws every row. showPricePlan swaps a TeamPricePlanFragment into
 * a container of this fragment's own layout.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration;

import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class TeamTrialExpiredPlanFragment extends Fragment implements PremiumPricePresenter.TeamExpiredPlanView {
    private HashMap cachedViews;
    /**
     * Both adapters are created in setupLists; until then showGroups and showMembers throw.
     */
    private GroupListAdapter groupsAdapter;
    private MembersAdapter membersAdapter;
    private PremiumPricePresenter presenter;

    @Override
    public void hideSharedGroupsList() {
        RecyclerView shared_groups_list = (RecyclerView) findCachedViewById(ViewIds.shared_groups_list);
        Intrinsics.checkExpressionValueIsNotNull(shared_groups_list, "shared_groups_list");
        // GONE rather than INVISIBLE, so the view takes no space in the layout.
        shared_groups_list.setVisibility(View.GONE);
    }

    @Override
    public void hideSharedGroupsProgress() {
        ProgressWheel shared_groups_fetching_progress = (ProgressWheel) findCachedViewById(ViewIds.shared_groups_fetching_progress);
        Intrinsics.checkExpressionValueIsNotNull(shared_groups_fetching_progress, "shared_groups_fetching_progress");
        shared_groups_fetching_progress.setVisibility(View.GONE);
    }

    @Override
    public void hideSharedGroupsSubtitle() {
        AppCompatTextView shared_groups_subtitle = (AppCompatTextView) findCachedViewById(ViewIds.shared_groups_subtitle);
        Intrinsics.checkExpressionValueIsNotNull(shared_groups_subtitle, "shared_groups_subtitle");
        shared_groups_subtitle.setVisibility(View.GONE);
    }

    @Override
    public void hideTeamMembersList() {
        RecyclerView team_members_list = (RecyclerView) findCachedViewById(ViewIds.team_members_list);
        Intrinsics.checkExpressionValueIsNotNull(team_members_list, "team_members_list");
        team_members_list.setVisibility(View.GONE);
    }

    @Override
    public void hideTeamMembersSubtitle() {
        AppCompatTextView team_members_subtitle = (AppCompatTextView) findCachedViewById(ViewIds.team_members_subtitle);
        Intrinsics.checkExpressionValueIsNotNull(team_members_subtitle, "team_members_subtitle");
        team_members_subtitle.setVisibility(View.GONE);
    }

    @Override
    public void hideThankYouText() {
        AppCompatTextView thank_you_for_trying_team = (AppCompatTextView) findCachedViewById(ViewIds.thank_you_for_trying_team);
        Intrinsics.checkExpressionValueIsNotNull(thank_you_for_trying_team, "thank_you_for_trying_team");
        thank_you_for_trying_team.setVisibility(View.GONE);
    }

    @Override
    public void hideTeamMembersProgress() {
        ProgressWheel team_members_fetching_progress = (ProgressWheel) findCachedViewById(ViewIds.team_members_fetching_progress);
        Intrinsics.checkExpressionValueIsNotNull(team_members_fetching_progress, "team_members_fetching_progress");
        team_members_fetching_progress.setVisibility(View.GONE);
    }

    @Override
    public void setupLists() {
        int itemSpacing = getResources().getDimensionPixelSize(R.dimen.team_entities_vertical_spacing);
        this.groupsAdapter = new GroupListAdapter(null, 1, null);
        this.membersAdapter = new MembersAdapter();
        ((RecyclerView) findCachedViewById(ViewIds.shared_groups_list)).addItemDecoration(new SpacingItemDecoration(0, itemSpacing));
        RecyclerView shared_groups_list = (RecyclerView) findCachedViewById(ViewIds.shared_groups_list);
        Intrinsics.checkExpressionValueIsNotNull(shared_groups_list, "shared_groups_list");
        shared_groups_list.setLayoutManager(new LinearLayoutManager(requireContext()));
        RecyclerView shared_groups_list2 = (RecyclerView) findCachedViewById(ViewIds.shared_groups_list);
        Intrinsics.checkExpressionValueIsNotNull(shared_groups_list2, "shared_groups_list");
        shared_groups_list2.setAdapter(this.groupsAdapter);
        RecyclerView team_members_list = (RecyclerView) findCachedViewById(ViewIds.team_members_list);
        Intrinsics.checkExpressionValueIsNotNull(team_members_list, "team_members_list");
        team_members_list.setLayoutManager(new LinearLayoutManager(requireContext()));
        ((RecyclerView) findCachedViewById(ViewIds.team_members_list)).addItemDecoration(new SpacingItemDecoration(0, itemSpacing));
        RecyclerView team_members_list2 = (RecyclerView) findCachedViewById(ViewIds.team_members_list);
        Intrinsics.checkExpressionValueIsNotNull(team_members_list2, "team_members_list");
        team_members_list2.setAdapter(this.membersAdapter);
    }

    @Override
    public void showGroups(List<GroupItem> list) {
        Intrinsics.checkParameterIsNotNull(list, "list");
        GroupListAdapter groupListAdapter = this.groupsAdapter;
        if (groupListAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("groupsAdapter");
            throw null;
        }
        groupListAdapter.setContainers(list);
        GroupListAdapter groupListAdapter2 = this.groupsAdapter;
        if (groupListAdapter2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("groupsAdapter");
            throw null;
        }
        groupListAdapter2.notifyDataSetChanged();
    }

    @Override
    public void showMembers(List<MemberItem> list) {
        Intrinsics.checkParameterIsNotNull(list, "list");
        MembersAdapter membersAdapter2 = this.membersAdapter;
        if (membersAdapter2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("membersAdapter");
            throw null;
        }
        membersAdapter2.getMembers().clear();
        MembersAdapter membersAdapter3 = this.membersAdapter;
        if (membersAdapter3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("membersAdapter");
            throw null;
        }
        membersAdapter3.getMembers().addAll(list);
        MembersAdapter membersAdapter4 = this.membersAdapter;
        if (membersAdapter4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("membersAdapter");
            throw null;
        }
        membersAdapter4.notifyDataSetChanged();
    }

    @Override
    public void showPricePlan() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
        transaction.replace(R.id.background, new TeamPricePlanFragment());
        transaction.commit();
    }

    @Override
    public void showSharedGroupsError() {
        AppCompatTextView shared_groups_error = (AppCompatTextView) findCachedViewById(ViewIds.shared_groups_error);
        Intrinsics.checkExpressionValueIsNotNull(shared_groups_error, "shared_groups_error");
        shared_groups_error.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSharedGroupsProgress() {
        ProgressWheel shared_groups_fetching_progress = (ProgressWheel) findCachedViewById(ViewIds.shared_groups_fetching_progress);
        Intrinsics.checkExpressionValueIsNotNull(shared_groups_fetching_progress, "shared_groups_fetching_progress");
        shared_groups_fetching_progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void showTeamMembersError() {
        AppCompatTextView team_members_error = (AppCompatTextView) findCachedViewById(ViewIds.team_members_error);
        Intrinsics.checkExpressionValueIsNotNull(team_members_error, "team_members_error");
        team_members_error.setVisibility(View.VISIBLE);
    }

    @Override
    public void showTeamMembersProgress() {
        ProgressWheel team_members_fetching_progress = (ProgressWheel) findCachedViewById(ViewIds.team_members_fetching_progress);
        Intrinsics.checkExpressionValueIsNotNull(team_members_fetching_progress, "team_members_fetching_progress");
        team_members_fetching_progress.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.team_trial_expired_plan_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // The view model is fetched as TermiusTrialExpiredViewModel and cast to
        // PremiumPricePresenter, so that class must implement the presenter. The null check below
        // can never fire.
        ViewModel model = new ViewModelProvider(requireActivity()).get(TermiusTrialExpiredViewModel.class);
        Intrinsics.checkExpressionValueIsNotNull(model, "ViewModelProvider(requir\u2026redViewModel::class.java)");
        PremiumPricePresenter presenter = (PremiumPricePresenter) model;
        this.presenter = presenter;
        if (presenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
        // The presenter is attached only after the layout exists, because its callbacks reach
        // views through findCachedViewById, which returns null while there is no view.
        presenter.attachTeamExpiredView(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that views of the destroyed layout are not returned after a new one is
        // inflated.
        clearCachedViews();
    }

    public void clearCachedViews() {
        HashMap hashMap = this.cachedViews;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Caches each lookup per id. It returns null, without caching, while getView() is null, and
     * null results are retried on the next call because only non-null entries count as hits.
     */
    public View findCachedViewById(int resourceId) {
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap();
        }
        View view = (View) this.cachedViews.get(Integer.valueOf(resourceId));
        if (view != null) {
            return view;
        }
        View rootView = getView();
        if (rootView == null) {
            return null;
        }
        View findViewById = rootView.findViewById(resourceId);
        this.cachedViews.put(Integer.valueOf(resourceId), findViewById);
        return findViewById;
    }
}
