/*
 * Shows an account-fetching flow. onCreate obtains a BulkAccountPresenter, uses it as a
 * FetchingAccountPresenter and attaches this activity as its view. The presenter then switches
 * fragments with showProgress, showRetry and showOffline. It ends the activity with onSuccess
 * (RESULT_OK) or hideProgress (RESULT_CANCELED). Messages from a LiveData given to observeMessage
 * go back to presenter.showError, and Back calls presenter.cancel.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;

import kotlin.jvm.internal.Intrinsics;

public final class FetchingAccountActivity extends TransparentStatusBarActivity implements FetchingAccountPresenter.FetchingAccountView {

    private FetchingAccountPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fetching_account_activity_layout);

        // The class requested is BulkAccountPresenter. The cast below throws ClassCastException
        // unless that class implements FetchingAccountPresenter.
        ViewModel viewModel = new ViewModelProvider(this).
                get(BulkAccountPresenter.class);
        Intrinsics.checkExpressionValueIsNotNull(viewModel, "ViewModelProvider(this)[\u2026untViewModel::class.java]");

        presenter = (FetchingAccountPresenter) viewModel;
        if (presenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
        // attachView runs on every onCreate, so a recreated activity is attached to the retained
        // ViewModel again.
        presenter.attachView(this);
    }

    @Override
    public void showProgress() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, new FetchingAccountFragment());
        transaction.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
        transaction.commit();
    }

    @Override
    public void onSuccess() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void hideProgress() {
        // hideProgress closes the whole activity with RESULT_CANCELED rather than just removing a
        // progress fragment.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void showRetry() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, new FetchingAccountOopsErrorFragment());
        transaction.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
        transaction.commit();
    }

    @Override
    public void showOffline() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, new FetchingAccountOfflineErrorFragment());
        transaction.setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit);
        transaction.commit();
    }

    @Override
    public void observeMessage(LiveData<String> liveData) {
        Intrinsics.checkParameterIsNotNull(liveData, "liveData");
        // With this activity as LifecycleOwner, values arrive only while it is at least started,
        // and the observer is removed when it is destroyed. A value already held by the LiveData
        // is delivered once observation becomes active.
        liveData.observe(this, new Observer<String>() {
            @Override
            public final void onChanged(String message) {
                if (presenter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("presenter");
                    throw null;
                }
                // The message is passed through unchanged, including null if the LiveData holds
                // null.
                presenter.showError(message);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (presenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
        presenter.cancel();
    }
}
