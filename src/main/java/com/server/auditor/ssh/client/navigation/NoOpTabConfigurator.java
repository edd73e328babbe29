/*
 * Shared, stateless TabLayoutMediator strategy that leaves each tab exactly as created, with no
 * text or icon, so the tab strip shows plain indicators.
 */
package com.server.auditor.ssh.client.navigation;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import kotlin.jvm.internal.Intrinsics;

final class NoOpTabConfigurator implements TabLayoutMediator.TabConfigurationStrategy {
    public static final NoOpTabConfigurator INSTANCE = new NoOpTabConfigurator();

    NoOpTabConfigurator() {
    }

    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int position) {
        Intrinsics.checkParameterIsNotNull(tab, "<anonymous parameter 0>");
    }
}
