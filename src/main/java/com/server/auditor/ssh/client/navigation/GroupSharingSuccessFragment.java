/*
 * Shows a success screen for a shared group: a one-row list holding the group, marked as shared,
 * and a done button. onCreate takes the activity-scoped GroupSharingViewModel, and onViewCreated
 * hands this fragment to it as the success view. onGroupClicked builds the list and sends the done
 * click back to the view model. Looked-up views are cached per id and dropped in onDestroyView.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupListItem;
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class GroupSharingSuccessFragment extends Fragment implements GroupSharingSuccessView {
    /**
     * Id-to-view cache filled by findCachedViewById and emptied when the view is destroyed.
     */
    private HashMap cachedViews;
    private GroupSharingViewModel viewModel;

    private final void bindGroupList(GroupDBModel sharingGroup) {
        ArrayList<GroupListItem> items = new ArrayList<>();
        // Sets the shared flag on the model object that was passed in, before it is wrapped as a
        // list item, so the caller's object also stays marked as shared.
        sharingGroup.setShared(true);
        items.add(new GroupItem(sharingGroup));
        int itemSpacing = getResources().getDimensionPixelSize(R.dimen.team_entities_vertical_spacing);
        MixedHostGroupAdapter adapter = new MixedHostGroupAdapter(items);
        ((RecyclerView) findCachedViewById(ViewIds.group_list_view)).addItemDecoration(new SpacingItemDecoration(0, itemSpacing));
        RecyclerView group_list_view = (RecyclerView) findCachedViewById(ViewIds.group_list_view);
        Intrinsics.checkExpressionValueIsNotNull(group_list_view, "group_list_view");
        group_list_view.setLayoutManager(new LinearLayoutManager(requireActivity()));
        RecyclerView group_list_view2 = (RecyclerView) findCachedViewById(ViewIds.group_list_view);
        Intrinsics.checkExpressionValueIsNotNull(group_list_view2, "group_list_view");
        group_list_view2.setAdapter(adapter);
    }

    /**
     * Lets the done-button listener reach the private view model; throws if onCreate has not
     * assigned it yet.
     */
    public static final GroupSharingViewModel getViewModel(GroupSharingSuccessFragment fragment) {
        GroupSharingViewModel groupSharingViewModel = fragment.viewModel;
        if (groupSharingViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("groupSharingViewModel");
            throw null;
        }
        return groupSharingViewModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so this is the same view model instance that the other fragments
        // of that activity receive.
        ViewModel model = new ViewModelProvider(requireActivity()).get(GroupSharingViewModel.class);
        Intrinsics.checkExpressionValueIsNotNull(model, "ViewModelProvider(requir\u2026ingViewModel::class.java)");
        this.viewModel = (GroupSharingViewModel) model;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // The fragment manager attaches the returned view itself, hence attachToRoot false.
        return inflater.inflate(R.layout.group_sharing_success_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        GroupSharingViewModel groupSharingViewModel = this.viewModel;
        if (groupSharingViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("groupSharingViewModel");
            throw null;
        }
        // Attached after the layout exists, because onGroupClicked uses views looked up from it.
        groupSharingViewModel.bindSuccessView(this);
    }

    @Override
    public void onGroupClicked(GroupDBModel sharingGroup) {
        Intrinsics.checkParameterIsNotNull(sharingGroup, "sharingGroup");
        bindGroupList(sharingGroup);
        findCachedViewById(ViewIds.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                getViewModel(GroupSharingSuccessFragment.this).onDoneClicked();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptied so that views of the destroyed layout are never returned once a new layout is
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
     * Per-id cache over getView(). It returns null, without caching, while there is no view. A
     * null lookup is stored but treated as a miss, so that id is searched again on the next call.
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
        View foundView = rootView.findViewById(resourceId);
        this.cachedViews.put(Integer.valueOf(resourceId), foundView);
        return foundView;
    }
}
