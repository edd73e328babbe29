/*
 * Gives SAFactory's tag-host table to the base class, so each link row is saved with changed
 * status or deleted by its rules.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;

/**
 * Saves the tag-host links and marks them for the next sync.
 */
public class TagHostApiAdapter extends ApiAdapterAbstract<TagHostDBModel> {

    public TagHostApiAdapter() {
        super(SAFactory.getInstance().getTagHostDBAdapter());
    }
}
