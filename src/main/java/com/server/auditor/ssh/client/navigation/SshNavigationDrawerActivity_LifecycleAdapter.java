/*
 * Forwards lifecycle events to a SshNavigationDrawerActivity. It calls
 * updateBottomNavigationViewVisibility on ON_RESUME and does nothing for other events.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class SshNavigationDrawerActivity_LifecycleAdapter implements GeneratedAdapter {
    final SshNavigationDrawerActivity mReceiver;

    SshNavigationDrawerActivity_LifecycleAdapter(SshNavigationDrawerActivity receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // No handler is registered for the any-event pass, so that pass returns before the
        // per-event check.
        if(onAny)
            return;
        if (event == Lifecycle.Event.ON_RESUME) {
            // With a logger, approveCall lets the method run only if it has not already run in
            // this dispatch; without a logger it always runs.
            if(!hasLogger || logger.approveCall("updateBottomNavigationViewVisibility", 1)) {
                this.mReceiver.updateBottomNavigationViewVisibility();
            }
        }
    }
}
