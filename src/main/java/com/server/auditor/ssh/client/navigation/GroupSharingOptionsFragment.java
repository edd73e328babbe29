/*
 * Shows the options for sharing a group. Once the activity-scoped GroupSharingViewModel hands over
 * the sharing group and the hosts to move, it fills a title, two styled messages, a one-item group
 * list and a host list. Calls must run in order: onCreate fetches the view model, onViewCreated
 * registers this fragment as the sharing listener, and onSharingGroupLoaded then fills the views.
 * Views come from findCachedViewById, a per-fragment id-to-view map emptied in onDestroyView. The
 * learn-more link and both buttons all reach the view model through getGroupSharingViewModel.
 */
package com.server.auditor.ssh.client.navigation;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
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

import androidx.core.content.ContextCompat;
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
import com.server.auditor.ssh.client.fragments.hostngroups.HostItem;
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.pincode.pattern.utils.AttrResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GroupSharingOptionsFragment extends Fragment implements GroupSharingListener {


    public GroupSharingOptionsFragment() {
    }

    static {
        // Builds the memberless Companion once at class load and drops the instance; nothing in
        // this class uses it.
        new Companion(null);
    }

    /**
     * Maps an Integer view id to its View; it is created on the first lookup and emptied when the
     * view is destroyed, so a new view hierarchy is searched afresh.
     */
    private HashMap findViewCache;

    /**
     * Set in onCreate from the activity's ViewModelProvider, so it is the same instance the
     * activity and its other fragments get; it stays null before onCreate.
     */
    private GroupSharingViewModel groupSharingViewModel;

    /**
     * Wraps each host in a HostItem, keeping list order; an empty list gives an adapter with no
     * rows. The RecyclerView then gets spacing, a vertical LinearLayoutManager and the adapter,
     * all looked up through the view cache.
     */
    private void setupHostsList(List<? extends Host> hostsToMove) {
        ArrayList<GroupListItem> items = new ArrayList<>();
        for (Host host : hostsToMove) {
            items.add(new HostItem(host));
        }

        // getDimensionPixelSize turns the dimension into whole pixels; this becomes the vertical
        // gap passed to SpacingItemDecoration, with 0 as the other argument.
        int spacingSize = getResources().getDimensionPixelSize(R.dimen.team_entities_vertical_spacing);
        final MixedHostGroupAdapter adapter = new MixedHostGroupAdapter(items);
        ((RecyclerView) findCachedViewById(ViewIds.hosts_list_view))
                .addItemDecoration(new SpacingItemDecoration(0, spacingSize));
        RecyclerView rvHosts = (RecyclerView) findCachedViewById(ViewIds.hosts_list_view);
        Intrinsics.checkExpressionValueIsNotNull(rvHosts, "hosts_list_view");
        // requireActivity throws IllegalStateException if the fragment is not attached to an
        // activity.
        rvHosts.setLayoutManager(new LinearLayoutManager(requireActivity()));
        RecyclerView rvHosts2 = (RecyclerView) findCachedViewById(ViewIds.hosts_list_view);
        Intrinsics.checkExpressionValueIsNotNull(rvHosts2, "hosts_list_view");
        rvHosts2.setAdapter(adapter);
    }

    /**
     * Same setup as setupHostsList, but the list holds exactly one GroupItem for the sharing
     * group.
     */
    private void setupGroupList(GroupDBModel group) {
        ArrayList<GroupListItem> items = new ArrayList<>();
        items.add(new GroupItem(group));

        int spacingSize = getResources().getDimensionPixelSize(R.dimen.team_entities_vertical_spacing);
        final MixedHostGroupAdapter adapter = new MixedHostGroupAdapter(items);
        ((RecyclerView) findCachedViewById(ViewIds.group_list_view))
                .addItemDecoration(new SpacingItemDecoration(0, spacingSize));
        RecyclerView rvGroups = (RecyclerView) findCachedViewById(ViewIds.group_list_view);
        Intrinsics.checkExpressionValueIsNotNull(rvGroups, "group_list_view");
        rvGroups.setLayoutManager(new LinearLayoutManager(requireActivity()));
        RecyclerView rvGroups2 = (RecyclerView) findCachedViewById(ViewIds.group_list_view);
        Intrinsics.checkExpressionValueIsNotNull(rvGroups2, "group_list_view");
        rvGroups2.setAdapter(adapter);
    }

    /**
     * Builds "part1 title part2 part3", with single spaces between the parts. Example: if part1 is
     * "A", the text is "A " (length 2), so start is 2; the title "Ops" ends at 5, and the bold
     * typeface covers [2,5). part3 is then accent-coloured, underlined, bold and clickable, and a
     * tap calls onLearnMore.
     */
    private SpannableStringBuilder buildSharingMessage(String groupTitle) {
        String actionText = getString(R.string.group_sharing_cta_part2);
        String ctaText = getString(R.string.group_sharing_cta_part3);

        StringBuilder helloTextSb = new StringBuilder();
        helloTextSb.append(getString(R.string.group_sharing_cta_part1));

        SpannableStringBuilder spannable = new SpannableStringBuilder(helloTextSb.toString()).append(" ");
        Intrinsics.checkExpressionValueIsNotNull(spannable, "SpannableStringBuilder(g…      .append(whitespace)");
        int start = spannable.length();
        spannable.append(groupTitle);
        int end = spannable.length();
        spannable.append(" ").append(actionText).append(" ");
        Typeface semiBoldTypeface = ResourcesCompat.getFont(requireContext(), R.font.circular_std_bold);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span, so only
        // the title stays bold.
        spannable.setSpan(new CustomTypefaceSpan("circularstd_bold", semiBoldTypeface), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Measured after the trailing space, so the link styling covers part3 alone.
        start = spannable.length();
        spannable.append(ctaText);
        end = spannable.length();

        // The colour comes from the resource id that AttrResolver returns for the theme's
        // colorAccent attribute.
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), AttrResolver.resolveResourceId(requireContext(), R.attr.colorAccent))),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A ClickableSpan only reacts to taps when its TextView has a LinkMovementMethod, which
        // onSharingGroupLoaded sets on share_message_view.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NotNull View widget) {
                Intrinsics.checkParameterIsNotNull(widget, "widget");
                GroupSharingOptionsFragment.
                        getGroupSharingViewModel(GroupSharingOptionsFragment.this).onLearnMore();
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    /**
     * Builds "part1 title part2" and applies the bold typeface to the title only, using the same
     * start/end bookkeeping as buildSharingMessage; this message has no link.
     */
    private SpannableStringBuilder buildMoveMessage(String groupTitle) {
        String actionText = getString(R.string.group_sharing_message_part2);

        StringBuilder messageTextSb = new StringBuilder();
        messageTextSb.append(getString(R.string.group_sharing_message_part1));

        SpannableStringBuilder spannable = new SpannableStringBuilder(messageTextSb.toString())
                .append(" ");
        Intrinsics.checkExpressionValueIsNotNull(spannable, "SpannableStringBuilder(g…      .append(whitespace)");

        int start = spannable.length();
        spannable.append(groupTitle);
        int end = spannable.length();
        spannable.append(" ").append(actionText);
        Typeface semiBoldTypeface = ResourcesCompat.getFont(requireContext(), R.font.circular_std_bold);
        spannable.setSpan(new CustomTypefaceSpan("circularstd_bold", semiBoldTypeface), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An activity-scoped provider returns the same view model to every fragment of that
        // activity and keeps it across configuration changes.
        ViewModel vm = new ViewModelProvider(requireActivity()).get(GroupSharingViewModel.class);
        Intrinsics.checkExpressionValueIsNotNull(vm, "ViewModelProvider(requir…ingViewModel::class.java)");
        groupSharingViewModel = (GroupSharingViewModel) vm;
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        return inflater.inflate(R.layout.group_sharing_move_hosts_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Registration comes after the view exists because onSharingGroupLoaded reads views
        // through getView(); before that, findCachedViewById returns null.
        groupSharingViewModel.bindSharingListener(this);
    }

    @Override
    public void onSharingGroupLoaded(GroupDBModel sharingGroup, List<? extends Host> hostsToMove) {
        Intrinsics.checkParameterIsNotNull(sharingGroup, "sharingGroup");
        Intrinsics.checkParameterIsNotNull(hostsToMove, "hostsToMove");
        TextView titleTextView = (TextView) findCachedViewById(ViewIds.title_text);
        Intrinsics.checkExpressionValueIsNotNull(titleTextView, "title_text");
        // The subtitle string is formatted with the group title as its argument.
        titleTextView.setText(getString(R.string.group_sharing_subtitle_text, sharingGroup.getTitle()));

        TextView tvMoveHostsMessage = (TextView) findCachedViewById(ViewIds.move_chain_hosts_message_view);
        Editable moveMessage = buildMoveMessage(sharingGroup.getTitle());
        // BufferType.SPANNABLE keeps the typeface span from buildMoveMessage on the displayed
        // text.
        tvMoveHostsMessage.setText(moveMessage, TextView.BufferType.SPANNABLE);

        TextView tvMakeShareLink = (TextView) findCachedViewById(ViewIds.share_message_view);
        Editable cta = buildSharingMessage(sharingGroup.getTitle());
        tvMakeShareLink.setText(cta, TextView.BufferType.SPANNABLE);

        TextView tvMakeShareLink2 = (TextView) findCachedViewById(ViewIds.share_message_view);
        Intrinsics.checkExpressionValueIsNotNull(tvMakeShareLink2, "share_message_view");
        // Without this movement method, the ClickableSpan in the sharing message would not respond
        // to taps.
        tvMakeShareLink2.setMovementMethod(new LinkMovementMethod());

        setupGroupList(sharingGroup);
        setupHostsList(hostsToMove);

        // Each click fetches the view model at click time, so it always uses the instance set in
        // onCreate.
        findCachedViewById(ViewIds.move_and_share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                GroupSharingOptionsFragment.
                        getGroupSharingViewModel(GroupSharingOptionsFragment.this).onMoveAndShareClicked();
            }
        });

        findCachedViewById(ViewIds.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                GroupSharingOptionsFragment.
                        getGroupSharingViewModel(GroupSharingOptionsFragment.this).onCancelClicked();
            }
        });

    }

    /**
     * Static accessor the anonymous listeners use. It returns the field, or throws Kotlin's
     * UninitializedPropertyAccessException when the field is still null, which happens before
     * onCreate.
     */
    public static final GroupSharingViewModel getGroupSharingViewModel(GroupSharingOptionsFragment fragment) {
        GroupSharingViewModel groupSharingViewModel = fragment.groupSharingViewModel;
        if (groupSharingViewModel != null) {
            return groupSharingViewModel;
        }
        Intrinsics.throwUninitializedPropertyAccessException("groupSharingViewModel");
        throw null;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker argument is not read; this constructor only delegates to the private one.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Empties the map but keeps it for reuse; it does nothing if no lookup has happened yet.
     */
    public void clearFindViewByIdCache() {
        HashMap hashMap = this.findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    // Looks a view up by id once and keeps it until the view is destroyed.
    public View findCachedViewById(int id) {
        if (this.findViewCache == null) {
            this.findViewCache = new HashMap();
        }
        // A cached null counts as a miss, so an id missing from the layout is searched again on
        // every call.
        View view = (View) this.findViewCache.get(Integer.valueOf(id));
        if (view == null) {
            View rootView = getView();
            // Returns null without caching when the fragment has no view, for example before
            // onCreateView returns or after onDestroyView.
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            this.findViewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache here keeps a later view hierarchy from getting views of the destroyed
        // one.
        clearFindViewByIdCache();
    }
}
