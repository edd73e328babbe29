/*
 * Shows a summary screen for a group and a list of hosts: a subtitle naming the group in bold, one
 * list row per host, and a done button. onCreate takes the activity-scoped GroupSharingViewModel
 * and onViewCreated registers this fragment with it. onGroupHostsLoaded builds the subtitle from
 * string resources and the group title, turns each host into a HostItem row, and sends the done
 * click to the view model. Views come from a per-id cache that onDestroyView empties.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmenex.terminal.utils.CustomTypefaceSpan;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupListItem;
import com.server.auditor.ssh.client.fragments.hostngroups.HostItem;
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration;
import com.server.auditor.ssh.client.models.Host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MoveChainHostsSuccessFragment extends Fragment implements MoveChainHostsView {
    /**
     * Id-to-view cache, created on first lookup and cleared in onDestroyView.
     */
    private HashMap cachedViews;
    private GroupSharingViewModel viewModel;

    static {
        // Runs once when the class loads; the created Companion is not stored anywhere, and
        // Companion has no members besides its constructors.
        new Companion(null);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Only delegates to the private constructor; the marker argument is ignored and may be
         * null, as it is in the static block.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Gives the done-button listener access to the private view model; throws if onCreate has not
     * run.
     */
    public static final GroupSharingViewModel getViewModel(MoveChainHostsSuccessFragment fragment) {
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
        // Keyed to the activity, so the instance is the one the other group-sharing fragments of
        // that activity also get.
        ViewModel model = new ViewModelProvider(requireActivity()).get(GroupSharingViewModel.class);
        Intrinsics.checkExpressionValueIsNotNull(model, "ViewModelProvider(requir\u2026ingViewModel::class.java)");
        this.viewModel = (GroupSharingViewModel) model;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        return inflater.inflate(R.layout.move_chain_hosts_success_fragment_layout, container, false);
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
        // The view model calls onGroupHostsLoaded once this is attached, which needs the view to
        // exist.
        groupSharingViewModel.bindMoveChainHostsView(this);
    }

    @Override
    public void onGroupHostsLoaded(GroupDBModel sharingGroup, List<? extends Host> hostsWithChain) {
        Intrinsics.checkParameterIsNotNull(sharingGroup, "sharingGroup");
        Intrinsics.checkParameterIsNotNull(hostsWithChain, "hostsWithChain");
        SpannableStringBuilder subtitleBuilder = new SpannableStringBuilder();
        // The plural subtitle is chosen only for two or more hosts; one host and an empty list
        // both get the singular text.
        if (hostsWithChain.size() > 1) {
            subtitleBuilder.append(getString(R.string.group_sharing_host_moving_done_subtitle_many));
        } else {
            subtitleBuilder.append(getString(R.string.group_sharing_host_moving_done_subtitle_one));
        }
        subtitleBuilder.append(" ");
        // Records where the title begins. For example, a 10-character lead text plus the space
        // gives a start of 11, and a 7-character title then makes the bold span cover 11 to 17,
        // with an end of 18.
        int sharingGroupTitleStart = subtitleBuilder.length();
        subtitleBuilder.append(sharingGroup.getTitle());
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the later " " appends outside the bold span.
        subtitleBuilder.setSpan(new CustomTypefaceSpan("circularstd_bold", ResourcesCompat.getFont(requireContext(), R.font.circular_std_bold)), sharingGroupTitleStart, subtitleBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitleBuilder.append(" ");
        // The finished builder is set with BufferType.SPANNABLE so that the bold span on the title
        // survives in the TextView.
        subtitleBuilder.append(getString(R.string.group_sharing_message_part2));
        ((AppCompatTextView) findCachedViewById(ViewIds.subtitle_text)).setText(subtitleBuilder, TextView.BufferType.SPANNABLE);
        ArrayList<GroupListItem> items = new ArrayList<>();
        // One HostItem per host, in the list's iteration order; an empty list leaves the
        // RecyclerView with no rows.
        for (Host host : hostsWithChain) {
            items.add(new HostItem(host));
        }
        MixedHostGroupAdapter adapter = new MixedHostGroupAdapter(items);
        // Spacing comes from the team_entities_vertical_spacing dimension, in pixels.
        int itemSpacing = getResources().getDimensionPixelSize(R.dimen.team_entities_vertical_spacing);
        ((RecyclerView) findCachedViewById(ViewIds.group_list_view)).addItemDecoration(new SpacingItemDecoration(0, itemSpacing));
        RecyclerView group_list_view = (RecyclerView) findCachedViewById(ViewIds.group_list_view);
        Intrinsics.checkExpressionValueIsNotNull(group_list_view, "group_list_view");
        group_list_view.setLayoutManager(new LinearLayoutManager(requireActivity()));
        RecyclerView group_list_view2 = (RecyclerView) findCachedViewById(ViewIds.group_list_view);
        Intrinsics.checkExpressionValueIsNotNull(group_list_view2, "group_list_view");
        group_list_view2.setAdapter(adapter);
        // The done click is forwarded to the shared view model, which is fetched when the click
        // happens.
        findCachedViewById(ViewIds.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                getViewModel(MoveChainHostsSuccessFragment.this).onDoneClicked();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the cache stops views of this destroyed layout from being returned for a later
        // one.
        clearCachedViews();
    }

    public void clearCachedViews() {
        HashMap hashMap = this.cachedViews;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns null, without caching, while the fragment has no view. Null results from
     * findViewById are stored but count as misses, so they are searched again.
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
