/*
 * Wraps two ModelDecryptor instances so one call tries the primary and, on any RuntimeException,
 * the fallback.
 */
package com.server.auditor.ssh.client.crypto.helpers;

import com.server.auditor.ssh.client.encryption.ModelDecryptor;

/**
 * Decrypts a model in place with the first decryptor; the second takes over where the first
 * fails.
 */
public class ModelDecryptorHelper {
    private final ModelDecryptor decryptor;
    private final ModelDecryptor fallback;

    public ModelDecryptorHelper(ModelDecryptor decryptor, ModelDecryptor fallback) {
        this.decryptor = decryptor;
        this.fallback = fallback;
    }

    public Object decrypt(Object model, Class<?> type) {
        try {
            return decryptor.decrypt(model, type);
        } catch (RuntimeException e) {
            // Only unchecked exceptions trigger the fallback; if the fallback also throws, that
            // exception reaches the caller.
            return fallback.decrypt(model, type);
        }
    }
}
