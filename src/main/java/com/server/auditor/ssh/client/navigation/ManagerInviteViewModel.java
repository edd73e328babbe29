/*
 * A ViewModel holding one non-null string, empty until set; it is shared per activity, and
 * TeamInvitationSentFragment shows it under its message.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class ManagerInviteViewModel extends ViewModel {

    private String value = "";

    @NotNull
    public final String getValue() {
        return value;
    }

    /**
     * Rejects null through the Kotlin null check, so getValue never returns null.
     */
    public final void setValue(@NotNull String s) {
        Intrinsics.checkParameterIsNotNull(s, "<set-?>");
        value = s;
    }
}
