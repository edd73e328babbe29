/*
 * Holds the SSH config settings as Gson-mapped fields and encrypts or decrypts them in place.
 * Every setting is fixed at construction except the environment variables, which the setter,
 * encrypt and decrypt may replace. decrypt turns only the environment variables back into plain
 * text. encrypt first encrypts the environment variables. It then walks the runtime class's own
 * String fields through reflection and writes the encrypted environment variables back last. Both
 * methods change the object itself and return nothing.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.config;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.crypto.CryptField;
import com.server.auditor.ssh.client.crypto.Cryptable;
import com.server.auditor.ssh.client.crypto.DecryptionFallback;
import com.server.auditor.ssh.client.security.crypto.CryptoProvider;

import java.lang.reflect.Field;

import timber.log.Timber;

public class SshConfigBase implements Encryptable {
    @SerializedName("color_scheme")
    private final String colorScheme;
    @SerializedName("charset")
    private final String charset;
    @SerializedName("port")
    private final int port;
    @SerializedName("font_size")
    private final int fontSize;
    @SerializedName("use_mosh")
    private final boolean isUseMosh;
    @SerializedName("agent_forwarding")
    private final boolean isUseAgentForwarding;
    /**
     * Annotated Cryptable with an UNCHANGED decryption fallback, yet decrypt in this class leaves
     * it as it is.
     */
    @SerializedName("mosh_server_command")
    @Cryptable(decryptionFallback = DecryptionFallback.UNCHANGED)
    private final String moshServerCommand;
    /**
     * Not final because encrypt, decrypt and setEnvironmentVariables all replace it in place.
     */
    @SerializedName("env_variables")
    @CryptField
    private String environmentVariables;
    @SerializedName("is_shared")
    private final Boolean isShared;

    public SshConfigBase(String colorScheme,
                         String charset,
                         int port,
                         int fontSize,
                         boolean isUseMosh,
                         boolean isUseAgentForwarding,
                         String moshServerCommand,
                         String environmentVariables,
                         Boolean isShared) {
        this.colorScheme = colorScheme;
        this.charset = charset;
        this.port = port;
        this.fontSize = fontSize;
        this.isUseMosh = isUseMosh;
        this.isUseAgentForwarding = isUseAgentForwarding;
        this.moshServerCommand = moshServerCommand;
        this.environmentVariables = environmentVariables;
        this.isShared = isShared;
    }

    public final Boolean isShared() {
        return isShared;
    }

    public final String getCharset() {
        return charset;
    }

    public final String getColorScheme() {
        return colorScheme;
    }

    public final String getEnvironmentVariables() {
        return environmentVariables;
    }

    public final int getFontSize() {
        return fontSize;
    }

    public final String getMoshServerCommand() {
        return moshServerCommand;
    }

    public final int getPort() {
        return port;
    }

    public final boolean isUseAgentForwarding() {
        return isUseAgentForwarding;
    }

    public final boolean isUseMosh() {
        return isUseMosh;
    }

    /**
     * Replaces the environment variables with the decryptor's output; no other field is decrypted
     * here.
     */
    @Override
    public void decrypt(CryptoProvider decryptor) {
        String decryptedEnvironmentVariables = decryptor.decrypt(this.environmentVariables);

        this.environmentVariables = decryptedEnvironmentVariables;
    }

    @Override
    public void encrypt(CryptoProvider encryptor) {
        // Encrypted once up front from the current value, before the loop below can touch the
        // field; this result is written back at the end.
        String encryptedEnvironmentVariables = encryptor.encrypt(this.environmentVariables);

        // getDeclaredFields returns only the fields declared by the runtime class itself, private
        // ones included, and no inherited ones.
        Field[] declaredFields = this.getClass().getDeclaredFields();
        for (Field field : declaredFields) {
            Timber.d("Field name: " + field.getName());
            // A field is handled only when one of the helpers reports true and its declared type
            // is String; fields of any other type are skipped.
            if ((SshConfigBaseKt.isCryptable(field) || SshConfigBaseKt.isCryptField(field)) && field.getType() == String.class) {
                // If reading or writing the field throws IllegalArgumentException or
                // IllegalAccessException, the error is logged and the loop moves on with that
                // field unchanged.
                try {
                    Object fieldValue = field.get(SshConfigBase.this);
                    // A null or non-String value becomes an empty string, so encrypt always gets a
                    // non-null String; for example, a null mosh command is encrypted as "".
                    Object castedFieldValue = fieldValue instanceof String ? fieldValue : null;
                    if (castedFieldValue == null) {
                        castedFieldValue = "";
                    }
                    field.set(this, encryptor.encrypt((String) castedFieldValue));
                } catch (IllegalArgumentException | IllegalAccessException e) {
                    Timber.e(e);
                }
            }
        }

        // Assigned last, so the value computed before the loop replaces anything the loop wrote to
        // this field.
        this.environmentVariables = encryptedEnvironmentVariables;
    }

    public final void setEnvironmentVariables(String environmentVariables) {
        this.environmentVariables = environmentVariables;
    }
}
