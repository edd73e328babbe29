/*
 * Creates the subscription presenter once and puts the profile fragment into the content view.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.billing.SubscriptionPresenter;

/**
 * The account screen: the profile (UserProfileFragment), opened from the main screen's bottom
 * navigation.
 */
public class UserProfileActivity extends AppCompatActivity {

    /**
     * The subscription presenter the profile's plan rows use.
     */
    public static class SubscriptionViewModel extends ViewModel {
        private final MutableLiveData<SubscriptionPresenter> subscriptionPresenter = new MutableLiveData<>();

        public MutableLiveData<SubscriptionPresenter> getSubscriptionPresenter() {
            return subscriptionPresenter;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SubscriptionViewModel subscription = new ViewModelProvider(this).get(SubscriptionViewModel.class);
        // The ViewModel survives configuration changes, so the presenter is made only on first
        // creation and kept after a rotation.
        if (subscription.getSubscriptionPresenter().getValue() == null) {
            subscription.getSubscriptionPresenter().setValue(new SubscriptionPresenter(this));
        }
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would make a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new UserProfileFragment()).commit();
        }
    }
}
