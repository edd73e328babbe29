/*
 * Shows a downgrade-to-personal flow in one fragment container. A DowngradeToPersonalView taken
 * from the ViewModel acts as presenter, with this activity as its listener. onSharingDone, onRetry
 * and onDismiss each replace the current fragment with a fixed one. onPrimaryAction finishes with
 * RESULT_OK and onSecondaryAction with RESULT_CANCELED.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;

import kotlin.jvm.internal.Intrinsics;

public final class DowngradeToPersonalActivity extends TransparentStatusBarActivity implements DowngradeToPersonalView.Listener {

    /**
     * Assigned in onCreate; the ViewModel behind it is retained across recreation, so the same
     * presenter survives a rotation.
     */
    private DowngradeToPersonalView presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.downgrade_to_personal_activity_layout);

        ViewModel viewModel = new ViewModelProvider(this).get(DowngradeToPersonalViewModel.class);
        Intrinsics.checkExpressionValueIsNotNull(viewModel, "ViewModelProvider(this)[\u2026nalViewModel::class.java]");

        // DowngradeToPersonalViewModel must also be a DowngradeToPersonalView, or this cast throws.
        this.presenter = (DowngradeToPersonalView) viewModel;

        if (this.presenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
        // Runs on every onCreate, so after a configuration change the retained presenter is handed
        // the new activity as its listener.
        this.presenter.setListener(this);
    }

    @Override
    public void onSharingDone() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, new SettingUpAccountFragment());
        transaction.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
        transaction.commit();
    }

    @Override
    public void onRetry() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // onRetry leads to CreateTeamOopsErrorFragment and onDismiss below to
        // OfflineAccountErrorFragment; neither callback finishes the activity.
        transaction.replace(R.id.fragment_container, new CreateTeamOopsErrorFragment());
        transaction.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
        transaction.commit();
    }

    @Override
    public void onPrimaryAction() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onSecondaryAction() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onDismiss() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, new OfflineAccountErrorFragment());
        transaction.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        if (presenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
        // Back cancels the flow through the presenter, as the secondary action does.
        presenter.navigateBack();
    }
}
