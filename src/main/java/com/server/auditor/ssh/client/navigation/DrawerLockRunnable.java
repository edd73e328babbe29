/*
 * A Runnable that, when run, locks the given activity's drawer layout in the closed state so user
 * gestures can't open it. It reaches the drawer through the activity's drawerLayout field.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

class DrawerLockRunnable
        implements Runnable {

    @NonNull
    final SshNavigationDrawerActivity activity;

    DrawerLockRunnable(@NonNull SshNavigationDrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
}
