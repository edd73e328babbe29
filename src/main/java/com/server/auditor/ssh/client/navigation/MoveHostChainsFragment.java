/*
 * Fragment that fills a confirmation screen for moving hosts before sharing a group. onCreate
 * takes the GroupSharingViewModel shared through the hosting activity, and onViewCreated binds
 * this fragment to it. The view model then calls onMoveHostsConfirmed, which fills in the title,
 * two styled messages, two host lists and two buttons. Each button and the "learn more" link only
 * forward to the view model. Every child view is reached through findCachedView, whose id-to-view
 * map lives as long as the view hierarchy and is emptied in onDestroyView.
 */
package com.server.auditor.ssh.client.navigation;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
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
import com.server.auditor.ssh.client.pincode.pattern.utils.AttrResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MoveHostChainsFragment extends Fragment implements MoveHostChainsView {

    /**
     * Scoped to the activity, so fragments of the same activity get this same instance. It is set
     * in onCreate, which runs before onViewCreated binds to it.
     */
    private GroupSharingViewModel groupSharingViewModel;
    /**
     * Raw map from view id (boxed Integer) to the View found for it. It stays null until the first
     * lookup and is emptied when the view is destroyed.
     */
    private HashMap viewCache;

    static {
        new MoveHostChainsFragment.Companion(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProvider keyed on the activity returns the existing instance if one was already
        // created for that activity.
        groupSharingViewModel = new ViewModelProvider(requireActivity()).get(GroupSharingViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.move_host_chains_for_sharing_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Attaching only after the view exists matters because onMoveHostsConfirmed looks up child
        // views through getView(); before this point findCachedView returns null.
        groupSharingViewModel.bindMoveChainsView(this);
    }

    /**
     * Must run only while the view exists. Otherwise findCachedView returns null, and the
     * Intrinsics checks throw or the setText calls fail.
     */
    @Override
    public void onMoveHostsConfirmed(
            GroupDBModel sharingGroup,
            List<? extends Host> hostsWithChains,
            List<? extends Host> hostList
    ) {
        Intrinsics.checkParameterIsNotNull(sharingGroup, "sharingGroup");
        Intrinsics.checkParameterIsNotNull(hostsWithChains, "hostsWithChains");
        Intrinsics.checkParameterIsNotNull(hostList, "hostList");
        // checkExpressionValueIsNotNull throws at once if the layout lacks this id, rather than
        // failing later.
        AppCompatTextView title = (AppCompatTextView) findCachedView(ViewIds.title_text);
        Intrinsics.checkExpressionValueIsNotNull(title, "title_text");
        title.setText(getString(R.string.group_sharing_move_chain_hosts_title, sharingGroup.getTitle()));
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(getString(R.string.group_sharing_host_moving_message_part1))
                .append(" ");
        Intrinsics.checkExpressionValueIsNotNull(stringBuilder, "SpannableStringBuilder(g…      .append(whitespace)");
        // Offsets are taken before and after appending the group title, so the bold span covers
        // only the title. For example, a 4-character part1 plus the space gives start 5; a
        // 3-character title gives end 8; the span is [5, 8).
        int startTitleMessage = stringBuilder.length();
        stringBuilder.append(sharingGroup.getTitle());
        int endTitleMessage = stringBuilder.length();
        stringBuilder.append(" ")
                .append(getString(R.string.group_sharing_host_moving_message_part2));
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the bold range from growing when text is appended right
        // after the title.
        stringBuilder.setSpan(
                new CustomTypefaceSpan(
                        "circularstd_bold",
                        ResourcesCompat.getFont(requireContext(), R.font.circular_std_bold)
                ),
                startTitleMessage,
                endTitleMessage,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((AppCompatTextView) findCachedView(ViewIds.move_chain_hosts_message_view)).setText(
                stringBuilder,
                TextView.BufferType.SPANNABLE);
        // Built the same way as the message, but with a trailing space, so the action text
        // appended later is separated from part2.
        SpannableStringBuilder cta = new SpannableStringBuilder(getString(R.string.group_sharing_host_moving_cta_part1))
                .append(" ");
        Intrinsics.checkExpressionValueIsNotNull(cta, "SpannableStringBuilder(g…      .append(whitespace)");
        int start = cta.length();
        cta.append(sharingGroup.getTitle());
        int end = cta.length();
        cta.append(" ")
                .append(getString(R.string.group_sharing_host_moving_cta_part2))
                .append(" ");
        cta.setSpan(
                new CustomTypefaceSpan(
                        "circularstd_bold",
                        ResourcesCompat.getFont(requireContext(), R.font.circular_std_bold)
                ),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The action text gets four spans on one range: accent colour, underline, bold and a click
        // handler.
        int startAction = cta.length();
        cta.append(getString(R.string.group_sharing_cta_part3));
        int endAction = cta.length();
        cta.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(requireContext(), AttrResolver.resolveResourceId(requireContext(),
                        R.attr.colorAccent)))
                , startAction, endAction, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        cta.setSpan(
                new UnderlineSpan(),
                startAction,
                endAction,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        cta.setSpan(
                new StyleSpan(Typeface.BOLD),
                startAction,
                endAction,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // Tapping the action text calls the view model's onLearnMore; nothing else happens in the
        // fragment.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intrinsics.checkParameterIsNotNull(widget, "widget");
                groupSharingViewModel.onLearnMore();
            }
        };
        cta.setSpan(
                clickableSpan,
                startAction,
                endAction,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        ((AppCompatTextView) findCachedView(ViewIds.share_message_view)).setText(cta, TextView.BufferType.SPANNABLE);
        AppCompatTextView share_message_view = (AppCompatTextView) findCachedView(ViewIds.share_message_view);
        Intrinsics.checkExpressionValueIsNotNull(share_message_view, "share_message_view");
        // Without LinkMovementMethod, touches never reach the ClickableSpan and the action text
        // would not respond.
        share_message_view.setMovementMethod(new LinkMovementMethod());
        // hostsWithChains fills group_list_view and hostList fills hosts_list_view.
        setupGroupList(hostsWithChains);
        setupHostsList(hostList);

        // Size 2 or more gives the "many" subtitle; 0 or 1 gives the "one" subtitle.
        if (hostsWithChains.size() > 1) {
            AppCompatTextView subtitle_text = (AppCompatTextView) findCachedView(ViewIds.subtitle_text);
            Intrinsics.checkExpressionValueIsNotNull(subtitle_text, "subtitle_text");
            subtitle_text.setText(getString(R.string.group_sharing_host_moving_subtitle_many));
        } else {
            AppCompatTextView subtitle_text = (AppCompatTextView) findCachedView(ViewIds.subtitle_text);
            Intrinsics.checkExpressionValueIsNotNull(subtitle_text, "subtitle_text");
            subtitle_text.setText(getString(R.string.group_sharing_host_moving_subtitle_one));
        }

        // Both buttons only report the click; the view model decides what follows.
        findCachedView(ViewIds.move_and_share_button).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                groupSharingViewModel.onMoveAndShareClicked();
            }
        });

        findCachedView(ViewIds.cancel_button).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                groupSharingViewModel.onCancelClicked();
            }
        });
    }

    /**
     * Wraps each host in a HostItem for MixedHostGroupAdapter. Each call adds one more
     * SpacingItemDecoration to group_list_view.
     */
    private void setupGroupList(List<? extends Host> hostsWithChains) {
        ArrayList<GroupListItem> items = new ArrayList<GroupListItem>();
        for (Host host : hostsWithChains) {
            items.add(new HostItem(host));
        }
        // Pixel size of the dimension, passed to SpacingItemDecoration as its second argument,
        // with 0 as the first.
        int defaultSpacing = getResources().getDimensionPixelSize(R.dimen.team_entities_vertical_spacing);
        MixedHostGroupAdapter adapter = new MixedHostGroupAdapter(items);
        ((RecyclerView) findCachedView(ViewIds.group_list_view)).addItemDecoration(new SpacingItemDecoration(0,
                defaultSpacing));
        RecyclerView group_list_view = (RecyclerView) findCachedView(ViewIds.group_list_view);
        Intrinsics.checkExpressionValueIsNotNull(group_list_view, "group_list_view");
        group_list_view.setLayoutManager(new LinearLayoutManager(requireActivity()));
        RecyclerView group_list_view1 = (RecyclerView) findCachedView(ViewIds.group_list_view);
        Intrinsics.checkExpressionValueIsNotNull(group_list_view1, "group_list_view");
        group_list_view1.setAdapter(adapter);
    }

    /**
     * Same steps as setupGroupList, applied to hostList and hosts_list_view.
     */
    private void setupHostsList(List<? extends Host> hostList) {
        ArrayList<GroupListItem> items = new ArrayList<GroupListItem>();
        for (Host host : hostList) {
            items.add(new HostItem(host));
        }
        MixedHostGroupAdapter adapter = new MixedHostGroupAdapter(items);
        int defaultSpacing = getResources().getDimensionPixelSize(R.dimen.team_entities_vertical_spacing);
        ((RecyclerView) findCachedView(ViewIds.hosts_list_view)).addItemDecoration(new SpacingItemDecoration(0,
                defaultSpacing));
        RecyclerView hosts_list_view = (RecyclerView) findCachedView(ViewIds.hosts_list_view);
        Intrinsics.checkExpressionValueIsNotNull(hosts_list_view, "hosts_list_view");
        hosts_list_view.setLayoutManager(new LinearLayoutManager(requireActivity()));
        RecyclerView hosts_list_view1 = (RecyclerView) findCachedView(ViewIds.hosts_list_view);
        Intrinsics.checkExpressionValueIsNotNull(hosts_list_view1, "hosts_list_view");
        hosts_list_view1.setAdapter(adapter);
    }

    /**
     * Does nothing if no lookup has happened yet. Otherwise the map is kept but emptied, so later
     * lookups search the current view again.
     */
    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    // Looks up a view by id once and keeps it for later calls until the view is destroyed.
    public View findCachedView(int viewId) {
        // Created on first use, so a fragment whose view is never queried allocates no map.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        HashMap cache = this.viewCache;
        View view = (View) cache.get(viewId);
        // A miss, or an id that findViewById did not find (cached as null), leads to a fresh
        // search of the root view.
        if (view == null) {
            View root = this.getView();
            // getView is null before onCreateView returns and after onDestroyView. In that case
            // nothing is cached and null is returned.
            if (root == null) {
                return null;
            }

            view = root.findViewById(viewId);
            cache.put(viewId, view);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here stops views from the destroyed hierarchy from being returned once a new
        // view is created for the same fragment.
        clearViewCache();
    }

    /**
     * Holds no state or methods. The public constructor only forwards to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }
}
