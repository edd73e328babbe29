/*
 * Ties the base class to SAFactory's tag table; saving marks a tag changed, and deleting removes
 * or marks it.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.TagDBModel;

/**
 * Saves the tags and marks them for the next sync.
 */
public class TagApiAdapter extends ApiAdapterAbstract<TagDBModel> {

    public TagApiAdapter() {
        super(SAFactory.getInstance().getTagDBAdapter());
    }
}
