/*
 * Holds the old and new password text in a lifecycle ViewModel, which outlives configuration
 * changes; both start empty and the setters throw on null, so the getters never return null.
 */
package com.server.auditor.ssh.client.app.changepassword;

import androidx.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

public final class ChangePasswordViewModel extends ViewModel {
    private String oldPassword = "";
    private String newPassword = "";

    public final String getOldPassword() {
        return this.oldPassword;
    }

    public final void setOldPassword(String oldPassword) {
        Intrinsics.checkParameterIsNotNull(oldPassword, "<set-?>");
        this.oldPassword = oldPassword;
    }

    public final String getNewPassword() {
        return this.newPassword;
    }

    public final void setNewPassword(String newPassword) {
        Intrinsics.checkParameterIsNotNull(newPassword, "<set-?>");
        this.newPassword = newPassword;
    }
}
