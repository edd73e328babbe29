/*
 * Declares the callback that runs once a host move is confirmed, receiving the sharing group, the
 * hosts being shared and the hosts not shared.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Host;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface MoveHostChainsView {
    void onMoveHostsConfirmed(@NotNull GroupDBModel sharingGroup,
                              @NotNull List<? extends Host> sharedHosts,
                              List<? extends Host> notSharedHosts);

}
