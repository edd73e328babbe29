/*
 * Declares the callback that receives a loaded sharing group along with the hosts to move into it.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Host;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface GroupSharingListener {
    void onSharingGroupLoaded(@NotNull GroupDBModel sharingGroup, @NotNull List<? extends Host> hostsToMove);
}
