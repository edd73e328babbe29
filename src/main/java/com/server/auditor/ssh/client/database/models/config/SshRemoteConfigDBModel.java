/*
 * Maps one SSH config row between SshProperties, a Cursor and ContentValues, and builds
 * SshProperties back with the linked identity and proxy loaded from the database. Saving goes
 * through the properties constructor. It takes the four display and port values and the identity
 * from the properties, and keeps every other column from the stored row passed in. Loading goes
 * through the Cursor constructor and then convertToSshConfig. Only port, color scheme, font size,
 * charset, identity and proxy pass through SshProperties, so the other settings survive an edit
 * only if the caller passes the stored row.
 */
package com.server.auditor.ssh.client.database.models.config;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.Proxy;
import com.server.auditor.ssh.client.models.properties.SshProperties;

/**
 * A row of the SSH configs table, used by a host or as a group's defaults. A row with a local
 * config id belongs to a local terminal and stays when the synced data is reloaded.
 */
public class SshRemoteConfigDBModel extends SyncableModel {

    private final String colorScheme;
    private final Integer port;
    private final Integer fontSize;
    private final Boolean strictCheckHostKey;
    private final Boolean useSshKey;
    private final Integer timeout;
    private final Boolean isPortForwarding;
    private final Integer keepAlivePackages;
    private final String charset;
    private final Boolean isCursorBlink;
    private final Boolean useMosh;
    private final String moshServerCommand;
    /**
     * These three links are the only fields, besides the inherited sync fields, that setters can
     * change after construction.
     */
    private Long identityId;
    private Long proxyId;
    private Long startupSnippetId;
    private final String environmentVariables;
    private final Boolean useAgentForwarding;
    private final Long localConfigId;

    /**
     * The values the properties carry, with the id their identity is stored under; the rest are
     * kept from the stored row, if there is one.
     */
    public SshRemoteConfigDBModel(SshProperties properties, SshRemoteConfigDBModel stored) {
        colorScheme = properties.getColorScheme();
        port = properties.getPort();
        fontSize = properties.getFontSize();
        charset = properties.getCharset();
        // With no stored row, every setting the properties don't carry is NULL, for example
        // timeout, use_mosh and proxy_id.
        boolean keep = stored != null;
        strictCheckHostKey = keep ? stored.strictCheckHostKey : null;
        useSshKey = keep ? stored.useSshKey : null;
        timeout = keep ? stored.timeout : null;
        isPortForwarding = keep ? stored.isPortForwarding : null;
        keepAlivePackages = keep ? stored.keepAlivePackages : null;
        isCursorBlink = keep ? stored.isCursorBlink : null;
        useMosh = keep ? stored.useMosh : null;
        moshServerCommand = keep ? stored.moshServerCommand : null;
        // The identity link comes from the properties, not the stored row. An identity that is
        // null or empty gives NULL, so clearing it in the properties drops the link.
        identityId = properties.getIdentity() != null && !properties.getIdentity().isEmpty()
                ? properties.getIdentity().getId() : null;
        proxyId = keep ? stored.proxyId : null;
        startupSnippetId = keep ? stored.startupSnippetId : null;
        environmentVariables = keep ? stored.environmentVariables : null;
        useAgentForwarding = keep ? stored.useAgentForwarding : null;
        // The local config link is kept from the stored row, so a local terminal's config stays
        // tied to it after an edit.
        localConfigId = keep ? stored.localConfigId : null;
        if (keep) {
            // Copying the ids makes the model address the stored row and its server object; status
            // is not copied and stays 0.
            setIdInDatabase(stored.getIdInDatabase());
            setIdOnServer(stored.getIdOnServer());
            setUpdatedAtTime(stored.getUpdatedAtTime());
            setShared(stored.isShared());
        }
    }

    public SshRemoteConfigDBModel(Cursor cursor) {
        super(cursor);
        colorScheme = getString(cursor, "color_scheme");
        port = getInt(cursor, "port");
        fontSize = getInt(cursor, "font_size");
        // Each Boolean setting loads through getBoolean, so NULL stays null and a row can leave a
        // setting unset.
        strictCheckHostKey = getBoolean(cursor, "strict_check_host_key");
        useSshKey = getBoolean(cursor, "use_ssh_key");
        timeout = getInt(cursor, "timeout");
        isPortForwarding = getBoolean(cursor, "is_port_forwarding");
        keepAlivePackages = getInt(cursor, "keep_alive_packages");
        charset = getString(cursor, "charset");
        isCursorBlink = getBoolean(cursor, "is_cursor_blink");
        useMosh = getBoolean(cursor, "use_mosh");
        moshServerCommand = getString(cursor, "mosh_server_command");
        identityId = getLong(cursor, "identity_id");
        proxyId = getLong(cursor, "proxy_id");
        startupSnippetId = getLong(cursor, "startup_snippet_id");
        environmentVariables = getString(cursor, "environment_variables");
        useAgentForwarding = getBoolean(cursor, "use_agent_forwarding");
        localConfigId = getLong(cursor, "local_config_id");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("color_scheme", colorScheme);
        values.put("port", port);
        values.put("font_size", fontSize);
        values.put("strict_check_host_key", strictCheckHostKey);
        values.put("use_ssh_key", useSshKey);
        values.put("timeout", timeout);
        values.put("is_port_forwarding", isPortForwarding);
        values.put("keep_alive_packages", keepAlivePackages);
        values.put("charset", charset);
        values.put("is_cursor_blink", isCursorBlink);
        values.put("use_mosh", useMosh);
        values.put("mosh_server_command", moshServerCommand);
        values.put("identity_id", identityId);
        values.put("proxy_id", proxyId);
        values.put("startup_snippet_id", startupSnippetId);
        values.put("environment_variables", environmentVariables);
        values.put("use_agent_forwarding", useAgentForwarding);
        values.put("local_config_id", localConfigId);
        return values;
    }

    public SshProperties convertToSshConfig() {
        SshProperties properties = new SshProperties();
        // Only these values, plus identity and proxy below, reach the properties; timeout, mosh,
        // agent forwarding and the other kept settings stay in the row.
        properties.setDbId(getIdInDatabase());
        properties.setPort(port);
        properties.setColorScheme(colorScheme);
        properties.setFontSize(fontSize);
        properties.setCharset(charset);
        // Each identity lookup is a database read through SAFactory; a missing link or a row that
        // is gone gives a null identity.
        properties.setIdentity(loadIdentity(identityId));
        // A null link skips the lookup; a link to a row that is no longer there leaves the proxy
        // unset.
        ProxyDBModel proxy = proxyId == null ? null : SAFactory.getInstance().getProxyDBAdapter().getItemByLocalId(proxyId);
        if (proxy != null) {
            // The Proxy gets the link id and the identity of the proxy row, loaded the same way;
            // the row's type, host and port are not copied into it.
            properties.setProxy(new Proxy(proxyId, loadIdentity(proxy.getIdentityId())));
        }
        return properties;
    }

    /**
     * Resolves a local identity id to an Identity. A null id returns null without a lookup, and an
     * id with no row also returns null. A found row goes through convertToIdentity, so only its
     * id, username and password come back.
     */
    static Identity loadIdentity(Long identityId) {
        IdentityDBModel identity = identityId == null ? null
                : SAFactory.getInstance().getIdentityDBAdapter().getItemByLocalId(identityId);
        return identity == null ? null : identity.convertToIdentity();
    }

    public String getColorScheme() {
        return colorScheme;
    }

    public Integer getPort() {
        return port;
    }

    public Integer getFontSize() {
        return fontSize;
    }

    public Boolean isStrictCheckHostKey() {
        return strictCheckHostKey;
    }

    public Boolean isUseSshKey() {
        return useSshKey;
    }

    public Integer getTimeout() {
        return timeout;
    }

    public Boolean isIsPortForwarding() {
        return isPortForwarding;
    }

    public Integer getKeepAlivePackages() {
        return keepAlivePackages;
    }

    public String getCharset() {
        return charset;
    }

    public Boolean isIsCursorBlink() {
        return isCursorBlink;
    }

    public Boolean isUseMosh() {
        return useMosh;
    }

    public String getMoshServerCommand() {
        return moshServerCommand;
    }

    public Long getIdentityId() {
        return identityId;
    }

    public void setIdentityId(Long identityId) {
        this.identityId = identityId;
    }

    public Long getProxyId() {
        return proxyId;
    }

    public void setProxyId(Long proxyId) {
        this.proxyId = proxyId;
    }

    public Long getStartupSnippetId() {
        return startupSnippetId;
    }

    public void setStartupSnippetId(Long startupSnippetId) {
        this.startupSnippetId = startupSnippetId;
    }

    public String getEnvironmentVariables() {
        return environmentVariables;
    }

    public Boolean isUseAgentForwarding() {
        return useAgentForwarding;
    }
}
