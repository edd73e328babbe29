/*
 * Shared base for the bulk and full SSH config models, holding every connection and terminal
 * setting except references to other records. Boxed types let a setting be null, so an absent
 * value stays absent instead of turning into zero or false. The no-argument constructor leaves
 * everything null for Gson to fill. The full constructor lowercases the color scheme and makes the
 * charset non-null. The two crypto-annotated fields are public, unlike the rest.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.config;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.CryptField;
import com.server.auditor.ssh.client.crypto.Cryptable;
import com.server.auditor.ssh.client.crypto.DecryptionFallback;
import com.server.auditor.ssh.client.synchronization.api.Shareable;

public abstract class SshConfigWithoutForeign implements Shareable {

    @SerializedName("color_scheme")
    private String mColorScheme;

    @SerializedName("port")
    private Integer mPort;

    @SerializedName("font_size")
    private Integer mFontSize;

    @SerializedName("strict_host_key_check")
    private Boolean mStrictHostKeyCheck;

    @SerializedName("use_ssh_key")
    private Boolean mUseSshKey;

    @SerializedName("timeout")
    private Integer mTimeout;

    @SerializedName("is_forward_ports")
    private Boolean mIsForwardPorts;

    @SerializedName("keep_alive_packages")
    private Integer mKeepAlivePackages;

    @SerializedName("charset")
    private String mCharset;

    @SerializedName("cursor_blink")
    private Boolean mCursorBlink;

    @SerializedName("use_mosh")
    private Boolean mIsUseMosh;

    /**
     * Annotated Cryptable with an UNCHANGED decryption fallback; it has no getter here, so callers
     * use the public field directly.
     */
    @Cryptable(decryptionFallback = DecryptionFallback.UNCHANGED)
    @SerializedName("mosh_server_command")
    public String mMoshServerCommand;

    /**
     * Annotated CryptField and, like the mosh command, public with no getter.
     */
    @CryptField
    @SerializedName("env_variables")
    public String mEnvVariables;

    @SerializedName("agent_forwarding")
    private Boolean mIsUseAgentForwarding;

    /**
     * Also reached through the Shareable getShared and setShared pair.
     */
    @SerializedName("is_shared")
    private Boolean isShared;

    /**
     * Leaves every field null, so an object built this way gets its values only from
     * deserialization or setters.
     */
    public SshConfigWithoutForeign() {

    }

    public String getCharset() {
        return mCharset;
    }

    public String getColorScheme() {
        return mColorScheme;
    }

    public Integer getFontSize() {
        return mFontSize;
    }

    public Integer getKeepAlivePackages() {
        return mKeepAlivePackages;
    }

    public Integer getPort() {
        return mPort;
    }

    @Override
    public Boolean getShared() {
        return isShared;
    }

    public Integer getTimeout() {
        return mTimeout;
    }

    public Boolean getUseAgentForwarding() {
        return mIsUseAgentForwarding;
    }

    public Boolean isCursorBlink() {
        return mCursorBlink;
    }

    public Boolean isIsForwardPorts() {
        return mIsForwardPorts;
    }

    public Boolean isStrictHostKeyCheck() {
        return mStrictHostKeyCheck;
    }

    public Boolean isUseMosh() {
        return mIsUseMosh;
    }

    public Boolean isUseSshKey() {
        return mUseSshKey;
    }

    public void setShared(Boolean shared) {
        isShared = shared;
    }

    public void setUseAgentForwarding(Boolean agentForwarding) {
        mIsUseAgentForwarding = agentForwarding;
    }

    public SshConfigWithoutForeign(String colorScheme,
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
                                   String environmentVariables,
                                   Boolean useAgentForwarding,
                                   boolean isShared) {
        mColorScheme = colorScheme;
        // TextUtils.isEmpty is true for null and "", so only a non-empty value is lowercased, for
        // example "Monokai" becomes "monokai"; toLowerCase uses the default locale.
        if (!TextUtils.isEmpty(colorScheme)) {
            mColorScheme = mColorScheme.toLowerCase();
        }
        mPort = port;
        mFontSize = fontSize;
        mStrictHostKeyCheck = strictHostKeyCheck;
        mUseSshKey = useSshKey;
        mTimeout = timeout;
        mIsForwardPorts = isForwardPorts;
        mKeepAlivePackages = keepAlivePackages;
        // A null charset is stored as "", so getCharset never returns null for objects built here;
        // the mosh command and environment variables are kept as given, null included.
        mCharset = charset == null ? "" : charset;
        mCursorBlink = cursorBlink;
        mIsUseMosh = useMosh;
        mMoshServerCommand = moshServerCommand;
        mEnvVariables = environmentVariables;
        mIsUseAgentForwarding = useAgentForwarding;
        // The primitive argument is boxed, so isShared is never null after this constructor.
        this.isShared = isShared;
    }
}
