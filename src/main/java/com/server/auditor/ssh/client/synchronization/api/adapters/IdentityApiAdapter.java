/*
 * Hands SAFactory's identity table to the base class, whose methods set each row's sync status; no
 * method here overrides them.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;

/**
 * Saves the identities and marks them for the next sync.
 */
public class IdentityApiAdapter extends ApiAdapterAbstract<IdentityDBModel> {

    public IdentityApiAdapter() {
        super(SAFactory.getInstance().getIdentityDBAdapter());
    }
}
