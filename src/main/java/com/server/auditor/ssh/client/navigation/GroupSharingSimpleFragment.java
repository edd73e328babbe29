/*
 * Shows a confirmation screen for sharing one group: a title naming the group, a message with one
 * bold word, an underlined learn-more link, a one-row list holding the group, and share and cancel
 * buttons. onCreate takes the GroupSharingViewModel scoped to the hosting activity, so it is the
 * same instance every fragment of that activity gets. onViewCreated then hands this fragment to
 * that view model. onGroupSelected fills every view from the given group and sends each click back
 * to the view model. Views are reached through findCachedViewById, whose id-to-view map is emptied
 * in onDestroyView so that a new layout is searched afresh.
 */
package com.server.auditor.ssh.client.navigation;

import android.graphics.Paint;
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
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupListItem;
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class GroupSharingSimpleFragment extends Fragment implements GroupSharingSimpleView {
    /**
     * Maps a layout resource id, boxed as an Integer, to the View found for it in the current
     * layout; created on first use by findCachedViewById and emptied in onDestroyView.
     */
    private HashMap cachedViews;
    /**
     * Assigned in onCreate; the listeners read it through getViewModel, which throws while it is
     * still null.
     */
    private GroupSharingViewModel viewModel;

    /**
     * Builds a list with the single given group and attaches it to the group list view with a
     * vertical LinearLayoutManager, a spacing decoration sized from the
     * team_entities_vertical_spacing dimension in pixels, and a new MixedHostGroupAdapter.
     */
    private final void bindGroupList(GroupDBModel sharingGroup) {
        ArrayList<GroupListItem> items = new ArrayList<>();
        items.add(new GroupItem(sharingGroup));
        int itemSpacing = getResources().getDimensionPixelSize(R.dimen.team_entities_vertical_spacing);
        MixedHostGroupAdapter adapter = new MixedHostGroupAdapter(items);
        ((RecyclerView) findCachedViewById(ViewIds.group_list_view)).addItemDecoration(new SpacingItemDecoration(0, itemSpacing));
        RecyclerView group_list_view = (RecyclerView) findCachedViewById(ViewIds.group_list_view);
        // Throws when the lookup returned null, which happens if the layout has no view with this
        // id or the fragment has no view at that moment.
        Intrinsics.checkExpressionValueIsNotNull(group_list_view, "group_list_view");
        group_list_view.setLayoutManager(new LinearLayoutManager(requireActivity()));
        RecyclerView group_list_view2 = (RecyclerView) findCachedViewById(ViewIds.group_list_view);
        Intrinsics.checkExpressionValueIsNotNull(group_list_view2, "group_list_view");
        group_list_view2.setAdapter(adapter);
    }

    /**
     * Returns the simple sharing message with the highlight word set in the bold Circular Std
     * font. The search is case-sensitive and starts at index 0, so only the first occurrence is
     * bolded. The word must occur in the message exactly as written: otherwise indexOf returns -1,
     * and setSpan does not accept a negative start.
     */
    private final SpannableStringBuilder buildDescription() {
        SpannableStringBuilder text = new SpannableStringBuilder(getString(R.string.group_sharing_message_simple));
        String linkText = getString(R.string.group_sharing_message_simple_highlight_word);
        Intrinsics.checkExpressionValueIsNotNull(linkText, "getString(R.string.group\u2026ge_simple_highlight_word)");
        int start = StringsKt.indexOf(text, linkText, 0, false);
        // The span end is exclusive: a 4-character word found at index 12 gives end 16, so
        // characters 12 to 15 are bold.
        int end = linkText.length() + start;
        CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan("circularstd_bold", ResourcesCompat.getFont(requireContext(), R.font.circular_std_bold));
        // Text inserted at either edge is not made bold.
        text.setSpan(typefaceSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * Lets the anonymous click listeners reach the private view model; throws if onCreate has not
     * yet assigned it.
     */
    public static final GroupSharingViewModel getViewModel(GroupSharingSimpleFragment fragment) {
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
        // The provider is keyed to the activity, so this fragment shares one view model with every
        // other fragment of that activity that asks for GroupSharingViewModel.
        ViewModel model = new ViewModelProvider(requireActivity()).get(GroupSharingViewModel.class);
        Intrinsics.checkExpressionValueIsNotNull(model, "ViewModelProvider(requir\u2026ingViewModel::class.java)");
        this.viewModel = (GroupSharingViewModel) model;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.group_sharing_simple_fragment_layout, container, false);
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
        // Attaching here, after the view exists, lets the view model call onGroupSelected while
        // findCachedViewById can still reach the layout.
        groupSharingViewModel.bindGroupSelectedView(this);
    }

    @Override
    public void onGroupSelected(GroupDBModel sharingGroup) {
        Intrinsics.checkParameterIsNotNull(sharingGroup, "sharingGroup");
        AppCompatTextView title_text = (AppCompatTextView) findCachedViewById(ViewIds.title_text);
        Intrinsics.checkExpressionValueIsNotNull(title_text, "title_text");
        // The group's title is filled into the group_sharing_share_question format string. The
        // message that follows is built fresh by buildDescription and set as SPANNABLE so that its
        // bold span stays attached.
        title_text.setText(getString(R.string.group_sharing_share_question, sharingGroup.getTitle()));
        ((AppCompatTextView) findCachedViewById(ViewIds.message_text)).setText(buildDescription(), TextView.BufferType.SPANNABLE);
        AppCompatTextView chain_hosts_learn_more_link = (AppCompatTextView) findCachedViewById(ViewIds.chain_hosts_learn_more_link);
        Intrinsics.checkExpressionValueIsNotNull(chain_hosts_learn_more_link, "chain_hosts_learn_more_link");
        // Paint flags form a bit mask; the underline bit is added to the link's current flags.
        chain_hosts_learn_more_link.setPaintFlags(chain_hosts_learn_more_link.getPaintFlags() + Paint.UNDERLINE_TEXT_FLAG);
        // Each listener only forwards the click to the view model, which it fetches through
        // getViewModel when the click happens.
        findCachedViewById(ViewIds.chain_hosts_learn_more_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                getViewModel(GroupSharingSimpleFragment.this).onLearnMore();
            }
        });
        bindGroupList(sharingGroup);
        findCachedViewById(ViewIds.share_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                getViewModel(GroupSharingSimpleFragment.this).onPendingConfirm();
            }
        });
        findCachedViewById(ViewIds.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                getViewModel(GroupSharingSimpleFragment.this).onCancelClicked();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment instance can outlive its view, so the cache is emptied here. Otherwise
        // views of the destroyed layout would be handed out after a new layout is inflated.
        clearCachedViews();
    }

    public void clearCachedViews() {
        HashMap hashMap = this.cachedViews;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns the view with this id from the fragment's current layout and remembers each lookup
     * per id. It returns null, without caching, while getView() is null. A null result from
     * findViewById is stored as well, but only non-null entries count as hits, so that id is
     * searched again on the next call.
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
