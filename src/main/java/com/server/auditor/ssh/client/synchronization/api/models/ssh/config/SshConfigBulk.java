/*
 * Builds the outgoing bulk-sync form of an SSH config, which adds an update time and references to
 * an identity, a proxy command and a startup snippet. The constructor resolves each reference
 * against the local database adapters. An id that matches a local item stays a Long, and one that
 * does not becomes a string path such as "identity_set/42". The identity reference is then dropped
 * when identity sync is off. Callers may later clear or replace the references before the object
 * is serialized.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

public class SshConfigBulk extends SshConfigWithoutForeign {

    @Expose
    @SerializedName("updated_at")
    public String mUpdatedAt;

    /**
     * Typed Object because it holds either the Long id or the string path built in the
     * constructor; it is null when no id was given or identity sync is off.
     */
    @Expose
    @SerializedName("identity")
    private Object mIdentityId;

    @Expose
    @SerializedName("proxycommand")
    private Object mProxyId;

    @Expose
    @SerializedName("startup_snippet")
    private Object mSnippetId;

    public SshConfigBulk(String colorScheme,
                         Integer port,
                         Integer fontSize,
                         Boolean strictHostKeyCheck,
                         Boolean useSshKey,
                         Integer timeout,
                         Boolean isForwardPorts,
                         Integer keepAlivePackages,
                         Boolean cursorBlink,
                         Boolean useMosh,
                         String moshServerCommand,
                         String charset,
                         Long identityId,
                         Long proxyId,
                         Long snippetId,
                         String updatedAt,
                         String environmentVariables,
                         Boolean useAgentForwarding,
                         boolean shared) {
        // The arguments are reordered for the superclass, which takes charset right after
        // keepAlivePackages, while this constructor takes it after moshServerCommand.
        super(colorScheme, port, fontSize, strictHostKeyCheck, useSshKey, timeout, isForwardPorts, keepAlivePackages,
                charset, cursorBlink, useMosh, moshServerCommand, environmentVariables, useAgentForwarding, shared);
        mIdentityId = identityId;
        mProxyId = proxyId;
        mSnippetId = snippetId;
        mUpdatedAt = updatedAt;

        // Example: identityId 42 with no local identity whose remote id is 42 becomes
        // "identity_set/42"; if getItemByRemoteId finds one, the Long 42 is kept.
        if (identityId != null) {
            IdentityDBModel identityDBModel = (IdentityDBModel) SAFactory.getInstance().getIdentityDBAdapter().getItemByRemoteId(identityId);
            if (identityDBModel == null) {
                mIdentityId = String.format("%s/%s", "identity_set", identityId);
            }
        }

        // Runs after the lookup, so when identity sync is off the reference is null whatever the
        // lookup found.
        if (!SyncServiceHelper.isIdentitySynced()) {
            mIdentityId = null;
        }

        // Same rule as for the identity, with the prefix proxycommand_set; proxies and snippets
        // have no sync check.
        if (proxyId != null) {
            ProxyDBModel proxyDBModel = (ProxyDBModel) SAFactory.getInstance().getProxyDBAdapter().getItemByRemoteId(proxyId);
            if (proxyDBModel == null) {
                mProxyId = String.format("%s/%s", "proxycommand_set", proxyId);
            }
        }

        if (snippetId != null) {
            SnippetDBModel snippetDBModel = (SnippetDBModel) SAFactory.getInstance().getSnippetDBAdapter().getItemByRemoteId(snippetId);
            if (snippetDBModel == null) {
                mSnippetId = String.format("%s/%s", "snippet_set", snippetId);
            }
        }
    }

    /**
     * The clear methods set a reference to null, which Gson leaves out of the JSON by default.
     */
    public void clearIdentityId() {
        this.mIdentityId = null;
    }

    public void clearProxyId() {
        this.mProxyId = null;
    }

    public void clearSnippetId() {
        this.mSnippetId = null;
    }

    public Object getIdentityId() {
        return mIdentityId;
    }

    public Object getProxyId() {
        return mProxyId;
    }

    public Object getSnippetId() {
        return mSnippetId;
    }

    public void setIdentityId(Object identityId) {
        this.mIdentityId = identityId;
    }

}
