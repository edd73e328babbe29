/*
 * Bulk payload linking a snippet to a host, with an update time. The constructor stores both ids,
 * then looks each one up by remote id through the adapters from SAFactory. It rewrites any id with
 * no match into a prefixed string, so the host and snippet fields are typed Object to hold either
 * a Long or a String.
 */
package com.server.auditor.ssh.client.synchronization.api.models.snippethost;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;

public class SnippetHostBulk {
    @Expose
    @SerializedName("updated_at")
    public String mUpdatedAt;

    @Expose
    @SerializedName("host")
    private Object mHostId;

    @Expose
    @SerializedName("snippet")
    private Object mSnippetId;

    public SnippetHostBulk() {
    }

    public Object getHostId() {
        return mHostId;
    }

    public Object getSnippetId() {
        return mSnippetId;
    }

    /**
     * These setters let a caller overwrite either reference after the constructor has rewritten
     * it.
     */
    public void setHostId(Object hostId) {
        mHostId = hostId;
    }

    public void setSnippetId(Object snippetId) {
        mSnippetId = snippetId;
    }

    public SnippetHostBulk(Long snippetId, Long hostId, String updatedAt) {
        mSnippetId = snippetId;
        mHostId = hostId;
        mUpdatedAt = updatedAt;

        DbAdapterAbstract hostDbAdapter = SAFactory.getInstance().getHostDBAdapter();
        DbAdapterAbstract snippetDbAdapter = SAFactory.getInstance().getSnippetDBAdapter();

        HostDBModel hostDBModel = (HostDBModel) hostDbAdapter.getItemByRemoteId(hostId);
        SnippetDBModel snippetDBModel = (SnippetDBModel) snippetDbAdapter.getItemByRemoteId(snippetId);

        // Ids with no matching remote item are sent as set-qualified references
        if (hostDBModel == null) {
            // For example, host id 42 with no host found becomes the string host_set/42, while a
            // matching id stays the Long 42.
            mHostId = String.format("%s/%s", "host_set", mHostId);
        }

        if (snippetDBModel == null) {
            mSnippetId = String.format("%s/%s", "snippet_set", mSnippetId);
        }
    }
}
