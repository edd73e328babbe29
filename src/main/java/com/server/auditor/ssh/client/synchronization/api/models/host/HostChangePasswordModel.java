/*
 * Host payload for a password change, carrying the server id, a set name fixed to host_set and,
 * optionally, a nested SSH config. The constructor looks up the SSH config by its local id and
 * copies only the mosh server command and the environment variables into SshConfig. If the id is
 * null or no row is found, mSshConfig stays null.
 */
package com.server.auditor.ssh.client.synchronization.api.models.host;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.crypto.CryptField;
import com.server.auditor.ssh.client.crypto.Cryptable;
import com.server.auditor.ssh.client.crypto.DecryptionFallback;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;

public class HostChangePasswordModel extends HostWithoutForeign {

    @Expose
    @SerializedName("id")
    private long mIdOnServer;

    /**
     * Final and initialized inline, so each instance, including one built by the no-arg
     * constructor, serializes set_name as host_set.
     */
    @Expose
    @SerializedName(value = "set_name")
    private final String mSetName = "host_set";

    @CryptField
    @Expose
    @SerializedName("ssh_config")
    public SshConfig mSshConfig;

    /**
     * Leaves every field at its default, with mIdOnServer 0 and mSshConfig null.
     */
    public HostChangePasswordModel() {}

    public HostChangePasswordModel(String address, String label, String osName, String icon, long idOnServer,
                                   String mIdentityInteractionDate, Boolean backspaceType, Long sshConfig, boolean shared) {
        super(address, label, osName, icon, mIdentityInteractionDate, backspaceType, shared);

        if (sshConfig != null) {
            // Looks up by local id, whereas the bulk models look references up by remote id.
            SshRemoteConfigDBModel sshRemoteConfigDBModel = SAFactory.getInstance().getSshConfigDBAdapter().getItemByLocalId(sshConfig);
            if (sshRemoteConfigDBModel != null) {
                mSshConfig = new SshConfig(sshRemoteConfigDBModel.getMoshServerCommand(),
                        sshRemoteConfigDBModel.getEnvironmentVariables());
            }
        }
        mIdOnServer = idOnServer;
    }

    /**
     * Nested config holding only the two values copied above; its fields carry no Expose
     * annotation, unlike the parent's fields.
     */
    public static class SshConfig {

        @Cryptable(decryptionFallback = DecryptionFallback.UNCHANGED)
        @SerializedName("mosh_server_command")
        public String mMoshServerCommand;

        @CryptField
        @SerializedName("env_variables")
        public String mEnvVariables;

        public SshConfig(String moshServerCommand, String envVariables) {
            mMoshServerCommand = moshServerCommand;
            mEnvVariables = envVariables;
        }
    }
}
