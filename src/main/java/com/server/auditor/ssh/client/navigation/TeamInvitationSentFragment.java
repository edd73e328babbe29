/*
 * Confirms that a team invitation was sent. It shows the we_ve_sent_instructions_to text and, on a
 * new line, the string held by the activity-scoped ManagerInviteViewModel, coloured white.
 * onCreateView fetches the view model and onViewCreated reads it; if there was no activity,
 * onViewCreated throws UninitializedPropertyAccessException. The close button finishes the
 * activity with RESULT_CANCELED, and the return button finishes it with RESULT_OK.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TeamInvitationSentFragment extends Fragment {

    /**
     * Stays null unless onCreateView ran with an activity attached.
     */
    private ManagerInviteViewModel viewModel;
    /**
     * Maps Integer view ids to views for findCachedViewById; it is emptied in onDestroyView.
     */
    private HashMap findViewCache;

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // When getActivity returns null, no view model is fetched and onViewCreated later throws.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ViewModel vm = (new ViewModelProvider(activity)).get(ManagerInviteViewModel.class);
            Intrinsics.checkExpressionValueIsNotNull(vm, "ViewModelProvider(it).ge…ionViewModel::class.java)");
            this.viewModel = (ManagerInviteViewModel) vm;
        }

        return inflater.inflate(R.layout.team_invitation_sent_fragment_layout, container, false);
    }


    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(this.getString(R.string.we_ve_sent_instructions_to));
        // The newline puts the stored string on its own line. start is taken after it so only that
        // string is coloured: for a 10-character message, start is 11, and a 5-character value
        // gets the span [11,16).
        spannableStringBuilder.append("\n");
        int start = spannableStringBuilder.length();
        ManagerInviteViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            spannableStringBuilder.append(viewModel.getValue());
            spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(view.getContext(), R.color.white)), start, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            AppCompatTextView tvWeSent = (AppCompatTextView) this.findCachedViewById(ViewIds.we_ve_sent_instructions);
            tvWeSent.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
            ImageView bClose = (ImageView) this.findCachedViewById(ViewIds.close_button);
            // setResult runs before finish so the result reaches the caller; a result set after
            // finish is not delivered.
            bClose.setOnClickListener(new OnClickListener() {
                public final void onClick(View it) {
                    Activity activity = TeamInvitationSentFragment.this.getActivity();
                    if (activity != null) {
                        activity.setResult(Activity.RESULT_CANCELED);
                    }

                    Activity activity2 = TeamInvitationSentFragment.this.getActivity();
                    if (activity2 != null) {
                        activity2.finish();
                    }

                }
            });
            MaterialButton bReturn = (MaterialButton) this.findCachedViewById(ViewIds.return_to_termius_button);
            // Same sequence as the close button, but it reports RESULT_OK.
            bReturn.setOnClickListener(new OnClickListener() {
                public final void onClick(View it) {
                    Activity activity = TeamInvitationSentFragment.this.getActivity();
                    if (activity != null) {
                        activity.setResult(Activity.RESULT_OK);
                    }

                    Activity activity2 = TeamInvitationSentFragment.this.getActivity();
                    if (activity2 != null) {
                        activity2.finish();
                    }
                }
            });
        } else {
            // Reached when onCreateView had no activity to fetch the view model from.
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }

    }

    public void clearFindViewByIdCache() {
        if (this.findViewCache != null) {
            this.findViewCache.clear();
        }
    }

    // Looks a view up by id once and keeps it until the view is destroyed.
    public View findCachedViewById(int id) {
        if (this.findViewCache == null) {
            this.findViewCache = new HashMap();
        }
        View view = (View)this.findViewCache.get(Integer.valueOf(id));
        // A cached null counts as a miss, so absent ids are searched again each time.
        if (view == null) {
            View rootView = this.getView();
            // With no fragment view, it returns null and caches nothing.
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            this.findViewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }


    /**
     * Emptying the cache after the view is destroyed keeps later lookups from returning views of
     * the old hierarchy.
     */
    public void onDestroyView() {
        super.onDestroyView();
        this.clearFindViewByIdCache();
    }
}
