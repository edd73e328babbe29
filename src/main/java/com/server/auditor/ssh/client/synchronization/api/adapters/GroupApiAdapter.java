/*
 * Binds the base class's marking save and delete to the group table from SAFactory; all behaviour
 * is inherited.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.GroupDBModel;

/**
 * Saves the groups and marks them for the next sync.
 */
public class GroupApiAdapter extends ApiAdapterAbstract<GroupDBModel> {

    public GroupApiAdapter() {
        super(SAFactory.getInstance().getGroupDBAdapter());
    }
}
