/*
 * The two buttons end differently. Log-out tells the sync manager first and then hands over to
 * LogoutHelper.logoutAndRestart. The other button returns RESULT_OK with a scrollToTop flag.
 */
package com.server.auditor.ssh.client.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.changepassword.LogoutHelper;

/**
 * Asks before a log-out that would lose data not synced yet: log out anyway, or go back to the
 * profile's top (where "sync now" is).
 */
public class UnsyncedLogoutActivity extends AppCompatActivity {
    public static final String EXTRA_TYPE = "unsynced_logout_type";
    public static final int TYPE_LOGOUT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unsynced_logout_activity);
        findViewById(R.id.unsynced_logout_button).setOnClickListener(v -> {
            SAFactory.getInstance().getSyncManager().startExperimentalLogout();
            LogoutHelper.logoutAndRestart(this);
        });
        findViewById(R.id.unsynced_sync_button).setOnClickListener(v -> {
            // The caller reads scrollToTop from this result, while back finishes with
            // RESULT_CANCELED and no extra.
            setResult(RESULT_OK, new Intent().putExtra("scrollToTop", true));
            finish();
        });
    }
}
