/*
 * Bulk upload form of a port-knocking entry that adds a host reference and an update time to the
 * label and expression. The constructor looks the host up through SAFactory, so that factory must
 * be ready before any instance is built.
 */
package com.server.auditor.ssh.client.synchronization.api.models.portknocking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.HostDBModel;

public class PortKnockingBulk extends PortKnocking {
    /**
     * Typed Object because it holds either the Long host id or, when no local host matches, a
     * "host_set/<id>" path string.
     */
    @Expose
    @SerializedName("host")
    private Object mHost;

    @Expose
    @SerializedName("updated_at")
    public String mUpdatedAt;

    public PortKnockingBulk() {
    }

    public Object getHost() {
        return mHost;
    }

    public void setHost(Object host) {
        mHost = host;
    }

    public PortKnockingBulk(String title,
                            String expression,
                            Long hostId,
                            String updatedAtTime) {
        super(title, expression);

        mHost = hostId;
        mUpdatedAt = updatedAtTime;

        if (hostId != null) {
            HostDBModel hostDBModel = (HostDBModel) SAFactory.getInstance().getHostDBAdapter().getItemByRemoteId(hostId);
            // For example, hostId 42 with no host stored under that remote id makes mHost
            // "host_set/42"; a null hostId skips the lookup and leaves mHost null.
            if (hostDBModel == null) {
                //the link is broken, resolve it
                mHost = String.format("%s/%s", "host_set", hostId);
            }
        }
    }
}
