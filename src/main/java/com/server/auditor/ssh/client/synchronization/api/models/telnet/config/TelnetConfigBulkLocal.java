/*
 * Serializes a locally stored telnet config for bulk upload and tags it with its database row id
 * under "local_id". BULK_CREATOR validates a TelnetRemoteConfigDBModel and maps its fields into
 * the TelnetConfigBulk constructor. As a result, the identity rewrite and the sync check in that
 * constructor run for every item created here.
 */
package com.server.auditor.ssh.client.synchronization.api.models.telnet.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.synchronization.api.VariablesConverter;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import validation.ModelValidator;

public class TelnetConfigBulkLocal extends TelnetConfigBulk {

    @Expose
    @SerializedName("local_id")
    private Long mId;

    public TelnetConfigBulkLocal(String colorScheme, Integer port, Integer fontSize, String charset,
                              Boolean isCursorBlink, Long mId, Long mIdentityId, String updatedAt, boolean isShared) {
        // The arguments are reordered, with isCursorBlink before charset, to match the parent's
        // signature even though this constructor takes them the other way round.
        super(colorScheme, port, fontSize, isCursorBlink, charset, mIdentityId, updatedAt, isShared);
        this.mId = mId;
    }

    public Long getId() {
        return mId;
    }

    /**
     * BulkApiAdapter uses this to turn each database model into a payload item. The color scheme
     * is first converted to its API form and then lowercased by TelnetConfigWithoutForeign.
     */
    public static final BulkApiAdapter.BulkItemCreator<TelnetConfigBulk, TelnetRemoteConfigDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<TelnetConfigBulk, TelnetRemoteConfigDBModel>() {
        @Override
        public TelnetConfigBulk createItem(TelnetRemoteConfigDBModel model) {
            ModelValidator.validate(model);

            // getIdInDatabase supplies the "local_id"; the remote variant uses the server id here
            // instead.
            return new TelnetConfigBulkLocal(VariablesConverter.deconvertToAPIColorScheme(model.getColorScheme()),
                    model.getPort(), model.getFontSize(), model.getCharset(),
                    model.isIsCursorBlink(), model.getIdInDatabase(), model.getIdentityId(),
                    model.getUpdatedAtTime(), model.isShared());
        }
    };
}
