/*
 * Serializes a telnet config that already exists on the server for bulk upload, tagging it with
 * the server id under "id". BULK_CREATOR validates a TelnetRemoteConfigDBModel and passes its
 * fields through the TelnetConfigBulk constructor, which resolves the identity reference and
 * applies the identity sync check.
 */
package com.server.auditor.ssh.client.synchronization.api.models.telnet.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.synchronization.api.VariablesConverter;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import validation.ModelValidator;

public class TelnetConfigBulkRemote extends TelnetConfigBulk {

    @Expose
    @SerializedName("id")
    private Long mId;

    public TelnetConfigBulkRemote(String colorScheme, Integer port, Integer fontSize, String charset,
                               Boolean isCursorBlink, Long mId, Long identityId, String updatedAt, boolean isShared) {
        // isCursorBlink is passed before charset to fit the parent's parameter order, which
        // differs from this constructor's own.
        super(colorScheme, port, fontSize, isCursorBlink, charset, identityId, updatedAt, isShared);
        this.mId = mId;
    }

    public Long getId() {
        return mId;
    }

    /**
     * BulkApiAdapter calls this for each database model. The color scheme is converted back to its
     * API name and then lowercased by the base class.
     */
    public static final BulkApiAdapter.BulkItemCreator<TelnetConfigBulk, TelnetRemoteConfigDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<TelnetConfigBulk, TelnetRemoteConfigDBModel>() {
        @Override
        public TelnetConfigBulk createItem(TelnetRemoteConfigDBModel model) {
            ModelValidator.validate(model);

            // getIdOnServer fills "id", while the local variant uses the database id; both pass
            // model.getIdentityId() as the identity.
            return new TelnetConfigBulkRemote(VariablesConverter.deconvertToAPIColorScheme(model.getColorScheme()),
                    model.getPort(), model.getFontSize(), model.getCharset(),
                    model.isIsCursorBlink(), model.getIdOnServer(), model.getIdentityId(), model.getUpdatedAtTime(), model.isShared());
        }
    };
}
