/*
 * Hosts a multi-step team-creation flow in a single fragment container. The launcher starts it
 * with a group id, and onCreate hands that id and this activity to a CreateTeamPromotionViewModel.
 * The presenter then drives the screen through the show…Step callbacks, each swapping in one fixed
 * fragment. The flow ends in onCancel with RESULT_CANCELED, or in onGroupMoved with RESULT_OK,
 * which can first hand off to GroupSharingActivity to share the moved group.
 */
package com.server.auditor.ssh.client.navigation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;

import kotlin.jvm.internal.Intrinsics;

public final class CreateTeamPromotionActivity extends TransparentStatusBarActivity implements CreateTeamPresenter.CreateTeamPromotionView {

    /**
     * Set once in onCreate; it is the same ViewModel instance viewed through the presenter
     * interface.
     */
    private CreateTeamPresenter presenter;

    /**
     * Reached only through this static field; the private constructor keeps callers from making
     * other instances.
     */
    public final static Launcher launcher = new Launcher();

    public static final class Launcher {
        private Launcher() {
        }

        /**
         * Uses plain startActivity, so no result reaches the caller. The group id travels under
         * the key that onCreate reads.
         */
        public final void openCreateTeamPromotion(FragmentActivity activity, long groupId) {
            Intrinsics.checkParameterIsNotNull(activity, "$this$openCreateTeamPromotion");

            Intent intent = new Intent(activity, CreateTeamPromotionActivity.class);
            intent.putExtra("group_id_key", groupId);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate; on tablets the orientation is left unrestricted.
        lockOrientationToPortraitOnPhone();
        super.onCreate(savedInstanceState);

        // Becomes -1 when the extra is absent, such as a launch that bypasses the launcher, and is
        // passed on unchecked.
        long groupId = getIntent().getLongExtra("group_id_key", -1);

        setContentView(R.layout.group_sharing_activity_layout);

        // ViewModelProvider returns the same instance while the activity is recreated on
        // configuration changes. attachMainView is therefore called again with the new activity
        // and the same group id.
        ViewModel viewModel = new ViewModelProvider(this).
                get(CreateTeamPromotionViewModel.class);

        ((CreateTeamPromotionViewModel) viewModel).attachMainView(this, groupId);
        Intrinsics.checkExpressionValueIsNotNull(viewModel, "ViewModelProvider(this).\u2026ivity, groupId)\n        }");

        // The ViewModel must implement CreateTeamPresenter, or this cast throws
        // ClassCastException.
        this.presenter = (CreateTeamPresenter) viewModel;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void lockOrientationToPortraitOnPhone() {
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void showTeamCreationStep() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.sharing_fragment_container, new TeamCreationFragment());
        transaction.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
        transaction.commit();
    }

    @Override
    public void onGroupMoved(long groupId) {
        setResult(Activity.RESULT_OK);

        Context termiusAppContext = TermiusApplication.getTermiusAppContext();
        Intrinsics.checkExpressionValueIsNotNull(termiusAppContext, "TermiusApplication.getTermiusAppContext()");
        // The feature flag is read from the application context's resources, not from this
        // activity's.
        if (termiusAppContext.getResources().getBoolean(R.bool.ft_create_a_team_enable)) {
            Intent startGroupSharingIntent = new Intent(this, GroupSharingActivity.class);
            startGroupSharingIntent.putExtra("group_id", groupId);
            startGroupSharingIntent.setAction("move_group_and_share_silently");
            // FLAG_ACTIVITY_CLEAR_TOP reuses a GroupSharingActivity already in the task, closing
            // the activities above it, instead of stacking a new one.
            startGroupSharingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startGroupSharingIntent);
        }
        // Finishes in both branches of the flag check.
        finish();
    }

    @Override
    public void showSharingOptionsStep() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.sharing_fragment_container, new SharingOptionsFragment());
        transaction.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
        transaction.commit();
    }

    @Override
    public void onCancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void showSharingConfirmStep() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.sharing_fragment_container, new SharingConfirmFragment());
        transaction.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
        transaction.commit();
    }

    @Override
    public void showSharingProgressStep() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.sharing_fragment_container, new CreateTeamFragment());
        transaction.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // The presenter is null only if onCreate did not finish; this throws rather than
        // dereferencing it.
        if (presenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
        // super is not called, so Back never closes the activity by itself; the presenter decides
        // what dismissing does.
        presenter.onDismissClicked();

    }

    @Override
    public void showSharingSuccessStep() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.sharing_fragment_container, new SendingInvitesFragment());
        transaction.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
        transaction.commit();
    }

    @Override
    public void showSharingErrorStep() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.sharing_fragment_container, new SharingErrorFragment());
        transaction.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
        transaction.commit();
    }

    @Override
    public void showSharingRetryStep() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.sharing_fragment_container, new SharingRetryFragment());
        transaction.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
        transaction.commit();
    }
}
