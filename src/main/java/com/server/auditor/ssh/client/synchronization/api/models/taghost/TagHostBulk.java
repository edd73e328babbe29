/*
 * Bulk-upload model for a link between one tag and one host. The tag and host ids are typed Object
 * because each is sent either as the raw Long id or as a string reference to its server set. The
 * four-argument constructor picks the form for each id by querying the host and tag adapters from
 * SAFactory. Subclasses add a local or server id for the link itself.
 */
package com.server.auditor.ssh.client.synchronization.api.models.taghost;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.synchronization.api.Shareable;

public class TagHostBulk implements Shareable{
    @Expose @SerializedName("is_shared") private Boolean isShared;
    @SuppressWarnings("unused")
    @Expose @SerializedName("tag") private Object mTagId; //int or String
    @SuppressWarnings("unused")
    @Expose @SerializedName("host") private Object mHostId; //int or String
    @Expose @SerializedName("updated_at") public String mUpdatedAt;

    /**
     * Leaves every field null for Gson to fill when reading a response.
     */
    public TagHostBulk() {

    }

    public Object getHostId() {
        return mHostId;
    }

    @Override
    public Boolean getShared() {
        return isShared;
    }

    public Object getTagId() {
        return mTagId;
    }

    public void setHostId(Object hostId) {
        mHostId = hostId;
    }

    public void setTagId(Object tagId) {
        mTagId = tagId;
    }

    /**
     * Looks up both ids in the local tables, so it needs SAFactory adapters and may hit the
     * database.
     */
    public TagHostBulk(Long tagId, Long hostId, String updatedAt, boolean shared) {
        this.mTagId = tagId;
        this.mHostId = hostId;
        this.mUpdatedAt = updatedAt;
        DbAdapterAbstract hostDbAdapter = SAFactory.getInstance().getHostDBAdapter();
        DbAdapterAbstract tagDbAdapter = SAFactory.getInstance().getTagDBAdapter();
        // ids unknown locally are sent as "<set name>/<id>" references
        HostDBModel hostDBModel = (HostDBModel) hostDbAdapter.getItemByRemoteId(hostId);
        // A null from getItemByRemoteId means no stored host has that remote id, and only then is
        // the id rewritten. For example, an unmatched host 42 is sent as "host_set/42", while a
        // matched one stays the Long 42.
        if (hostDBModel == null) {
            this.mHostId = String.format("%s/%s", "host_set", this.mHostId);
        }
        // The tag lookup is independent of the host lookup, so either id, both or neither may end
        // up as a string reference.
        TagDBModel tagDBModel = (TagDBModel) tagDbAdapter.getItemByRemoteId(tagId);
        if (tagDBModel == null) {
            this.mTagId = String.format("%s/%s", "tag_set", this.mTagId);
        }
        this.isShared = shared;
    }
}
