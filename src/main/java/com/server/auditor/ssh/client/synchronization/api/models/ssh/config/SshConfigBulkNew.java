/*
 * Bulk-sync SSH config built on SshConfigBase, adding Object-typed references to an identity, a
 * proxy command and a startup snippet, plus an update time. Three transient flags, one per
 * reference, travel with the object but stay out of the JSON; callers set and read them. One
 * constructor stores everything. The other applies defaults selected by a bit mask and then
 * delegates to it.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.config;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SshConfigBulkNew extends SshConfigBase {
    @SerializedName("identity")
    private final Object identityId;
    @SerializedName("proxycommand")
    private final Object proxyId;
    @SerializedName("startup_snippet")
    private final Object snippetId;
    @SerializedName("updated_at")
    private final String updatedAt;
    /**
     * Gson skips transient fields, so these flags exist only in memory and are never written to or
     * read from the JSON.
     */
    private transient boolean localIdentityId;
    private transient boolean localProxyId;
    private transient boolean localSnippetId;

    public final Object getIdentityId() {
        return this.identityId;
    }

    public final boolean getLocalIdentityId() {
        return this.localIdentityId;
    }

    public final boolean getLocalProxyId() {
        return this.localProxyId;
    }

    public final boolean getLocalSnippetId() {
        return this.localSnippetId;
    }

    public final Object getProxyId() {
        return this.proxyId;
    }

    public final Object getSnippetId() {
        return this.snippetId;
    }

    public final String getUpdatedAt() {
        return this.updatedAt;
    }

    public final void setLocalIdentityId(boolean localIdentityId) {
        this.localIdentityId = localIdentityId;
    }

    public final void setLocalProxyId(boolean localProxyId) {
        this.localProxyId = localProxyId;
    }

    public final void setLocalSnippetId(boolean localSnippetId) {
        this.localSnippetId = localSnippetId;
    }

    public /* synthetic */ SshConfigBulkNew(Object identityId, Object proxyId, Object snippetId, String updatedAt, boolean localIdentityId, boolean localProxyId, boolean localSnippetId, String colorScheme, String charset, int port, int fontSize, boolean isUseMosh, boolean isUseAgentForwarding, String moshServerCommand, String environmentVariables, Boolean isShared, int defaultsMask, DefaultConstructorMarker marker) {
        // Each set mask bit replaces its argument with a default: bit 16 sets localIdentityId, bit
        // 32 localProxyId and bit 64 localSnippetId to false, and bit 256 sets charset to an empty
        // string. Example: mask 272 (256 + 16) gives charset "" and localIdentityId false, and
        // keeps every other argument as passed. The marker argument is not used.
        this(identityId, proxyId, snippetId, updatedAt, (defaultsMask & 16) != 0 ? false : localIdentityId, (defaultsMask & 32) != 0 ? false : localProxyId, (defaultsMask & 64) != 0 ? false : localSnippetId, colorScheme, (defaultsMask & 256) != 0 ? "" : charset, port, fontSize, isUseMosh, isUseAgentForwarding, moshServerCommand, environmentVariables, isShared);
    }

    public SshConfigBulkNew(Object identityId, Object proxyId, Object snippetId, String updatedAt, boolean localIdentityId, boolean localProxyId, boolean localSnippetId, String colorScheme, String charset, int port, int fontSize, boolean isUseMosh, boolean isUseAgentForwarding, String moshServerCommand, String environmentVariables, Boolean isShared) {
        // The settings go to SshConfigBase, so encrypt and decrypt there act on this object's
        // environment variables.
        super(colorScheme, charset, port, fontSize, isUseMosh, isUseAgentForwarding, moshServerCommand, environmentVariables, isShared);
        this.identityId = identityId;
        this.proxyId = proxyId;
        this.snippetId = snippetId;
        this.updatedAt = updatedAt;
        this.localIdentityId = localIdentityId;
        this.localProxyId = localProxyId;
        this.localSnippetId = localSnippetId;
    }
}
