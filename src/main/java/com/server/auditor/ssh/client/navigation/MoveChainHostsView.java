/*
 * Declares the callback that receives a sharing group together with the hosts loaded for it.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Host;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface MoveChainHostsView {
    void onGroupHostsLoaded(@NotNull GroupDBModel sharingGroup, @NotNull List<? extends Host> hosts);
}
