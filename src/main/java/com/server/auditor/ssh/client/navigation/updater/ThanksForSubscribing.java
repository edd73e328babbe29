/*
 * Activity shown after subscribing. On create it locks portrait on phones, sets its layout and
 * writes false to the "IS_TRIAL_PROMO_SHOWED" preference. finishAction opens the login screen with
 * the registration action when no user is logged in, or the user profile otherwise, then closes
 * this screen.
 */
package com.server.auditor.ssh.client.navigation.updater;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppStorage;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileActivity;
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity;

public class ThanksForSubscribing extends TransparentStatusBarActivity {

    private void lockPortraitOnPhone() {
        // isTablet comes from a boolean resource, so its value follows the device's resource
        // qualifiers; tablets keep free rotation.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ThanksForSubscribing.class);
        // With CLEAR_TOP, if this activity is already in the task, the activities above it are
        // removed instead of stacking another copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        super.getLayoutId();
        return 1;
    }

    public void finishAction(View v) {
        if (!AppStorage.getInstance().isLoggedIn()) {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            intent.setAction("sa_action_registration");
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, UserProfileActivity.class);
            // CLEAR_TOP reuses a profile screen already in the task and drops whatever sits above
            // it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // Finishing after starting the next screen keeps this one off the back stack, so Back does
        // not return here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        lockPortraitOnPhone();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thanks_for_subscribing_layout);
        // apply saves asynchronously and does not block onCreate on disk I/O.
        TermiusStorage.getInstance().getPreferences().edit().putBoolean("IS_TRIAL_PROMO_SHOWED", false).apply();
    }
}
