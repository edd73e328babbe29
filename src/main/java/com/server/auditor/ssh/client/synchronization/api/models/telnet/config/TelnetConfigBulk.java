/*
 * Builds the outgoing bulk-sync payload for a telnet config. The display settings go to the parent
 * constructor. The "identity" value is then chosen in two steps: the raw id, an
 * "identity_set/<id>" path when no local row matches, or null when identities are not synced. An
 * "updated_at" stamp is sent alongside.
 */
package com.server.auditor.ssh.client.synchronization.api.models.telnet.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

public class TelnetConfigBulk extends TelnetConfigWithoutForeign {
    /**
     * Typed Object so that one field can hold a Long id, a String path or null; Gson writes
     * whichever value is present when the object is serialized.
     */
    @Expose
    @SerializedName("identity")
    private Object mIdentityId;
    @Expose
    @SerializedName("updated_at")
    public String mUpdatedAt;

    public TelnetConfigBulk(final String colorScheme, final Integer port, final Integer fontSize, final Boolean isCursorBlink,
                          final String doubleDash, final Long mIdentityId, final String updatedAt, boolean isShared) {
        // The doubleDash argument fills the parent's charset slot, where null is stored as an
        // empty string.
        super(colorScheme, port, fontSize, doubleDash, isCursorBlink, isShared);
        this.mIdentityId = mIdentityId;

        this.mUpdatedAt = updatedAt;

        // Identity not stored locally yet: reference it by its resource path instead
        if (mIdentityId != null && ((IdentityDBModel) SAFactory.getInstance().getIdentityDBAdapter().getItemByRemoteId(mIdentityId)) == null) {
            // Example: identity id 42 with no row returned by getItemByRemoteId becomes
            // "identity_set/42".
            this.mIdentityId = String.format("%s/%s", "identity_set", mIdentityId);
        }

        // Runs after the path rewrite, so when identities are not synced it clears the value
        // whether it was the raw id or the path form.
        if (!SyncServiceHelper.isIdentitySynced()) {
            this.mIdentityId = null;
        }
    }

    public void clearIdentityId() {
        mIdentityId = null;
    }

    public Object getIdentityId() {
        return mIdentityId;
    }

    public void setIdentityId(final Object identityId) {
        mIdentityId = identityId;
    }
}
