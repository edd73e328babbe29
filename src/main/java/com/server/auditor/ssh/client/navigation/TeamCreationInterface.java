/*
 * Declares one callback that receives an entered email string.
 */
package com.server.auditor.ssh.client.navigation;

import org.jetbrains.annotations.NotNull;

public interface TeamCreationInterface {
    void onEmailEntered(@NotNull String email);
}
