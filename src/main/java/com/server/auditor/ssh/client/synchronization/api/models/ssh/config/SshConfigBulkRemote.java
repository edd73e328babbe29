/*
 * Bulk-sync SSH config that carries the row's server id under the id key. Its BULK_CREATOR turns a
 * stored SshRemoteConfigDBModel into one such item. It validates the model, converts the color
 * scheme to its API form and passes every setting, reference and timestamp to the constructor. The
 * constructor forwards them to SshConfigBulk, where the identity, proxy and snippet ids are
 * resolved against local storage.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.synchronization.api.VariablesConverter;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import validation.ModelValidator;

public class SshConfigBulkRemote extends SshConfigBulk {

    public static final BulkApiAdapter.BulkItemCreator<SshConfigBulk, SshRemoteConfigDBModel>
            BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<SshConfigBulk, SshRemoteConfigDBModel>() {
                @Override
                public SshConfigBulk createItem(SshRemoteConfigDBModel model) {
                    // The model is validated before any of its values is read.
                    ModelValidator.validate(model);
                    // The API color scheme produced here is lowercased later by
                    // SshConfigWithoutForeign when it is non-empty.
                    return new SshConfigBulkRemote(VariablesConverter.deconvertToAPIColorScheme(model.getColorScheme()),
                            model.getPort(),
                            model.getFontSize(),
                            model.isStrictCheckHostKey(),
                            model.isUseSshKey(),
                            model.getTimeout(),
                            model.isIsPortForwarding(),
                            model.getKeepAlivePackages(),
                            model.getCharset(),
                            model.isIsCursorBlink(),
                            model.isUseMosh(),
                            model.getMoshServerCommand(),
                            model.getIdentityId(),
                            model.getProxyId(),
                            model.getStartupSnippetId(),
                            model.getIdOnServer(),
                            model.getUpdatedAtTime(),
                            model.getEnvironmentVariables(),
                            model.isUseAgentForwarding(),
                            model.isShared());
                }
            };

    /**
     * Sent under id, whereas the local variant uses local_id.
     */
    @Expose
    @SerializedName("id")
    private Long mId;

    public SshConfigBulkRemote(String colorScheme,
                               Integer port,
                               Integer fontSize,
                               Boolean strictHostKeyCheck,
                               Boolean useSshKey,
                               Integer timeout,
                               Boolean isForwardPorts,
                               Integer keepAlivePackages,
                               String charset,
                               Boolean cursorBlink,
                               Boolean useMosh,
                               String moshServerCommand,
                               Long identityId,
                               Long proxyId,
                               Long snippetId,
                               Long id,
                               String updatedAt,
                               String environmentVariables,
                               Boolean useAgentForwarding,
                               boolean isShared) {
        // Reorders charset to follow moshServerCommand, as SshConfigBulk expects; that constructor
        // also queries the local adapters for each non-null reference.
        super(colorScheme,
                port,
                fontSize,
                strictHostKeyCheck,
                useSshKey,
                timeout,
                isForwardPorts,
                keepAlivePackages,
                cursorBlink,
                useMosh,
                moshServerCommand,
                charset,
                identityId,
                proxyId,
                snippetId,
                updatedAt,
                environmentVariables,
                useAgentForwarding,
                isShared);

        // Set only after the superclass has resolved the references.
        mId = id;
    }

    public Long getId() {
        return mId;
    }
}
