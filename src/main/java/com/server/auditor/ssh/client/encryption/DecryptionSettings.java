/*
 * Wraps an EncryptionHelper so ModelDecryptor can build its HistoryCommandDecryptor from it; the
 * helper is passed on unchanged.
 */
package com.server.auditor.ssh.client.encryption;

/**
 * What ModelDecryptor decrypts with: the keys that the EncryptionHelper holds.
 */
public class DecryptionSettings {

    private final EncryptionHelper encryptionHelper;

    public DecryptionSettings(EncryptionHelper encryptionHelper) {
        this.encryptionHelper = encryptionHelper;
    }

    public EncryptionHelper getEncryptionHelper() {
        return encryptionHelper;
    }
}
