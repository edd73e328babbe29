/*
 * Turns one string into Base64 ciphertext with the personal key, and back again. decrypt tries the
 * personal key first and falls back to the team member key when an encrypted team key is stored.
 * Every failure comes back as null instead of an exception, so callers must treat null as
 * unreadable.
 */
package com.server.auditor.ssh.client.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encrypts and decrypts one string (a history command, a model's field) as Base64 ciphertext:
 * with the personal key, or on the way in with the team key when the personal one doesn't open
 * it (a shared item).
 */
public class HistoryCommandDecryptor {

    private final EncryptionHelper encryptionHelper;

    public HistoryCommandDecryptor(EncryptionHelper encryptionHelper) {
        this.encryptionHelper = encryptionHelper;
    }

    // Null when the text is no ciphertext or no stored key opens it.
    public String decrypt(String base64Cipher) {
        if (base64Cipher == null) {
            return null;
        }
        byte[] cipher;
        try {
            // Malformed Base64 throws IllegalArgumentException, which is mapped to null like every
            // other failure.
            cipher = Base64.decode(base64Cipher, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (!encryptionHelper.isValidCiphertext(cipher)) {
            return null;
        }
        byte[] plain = encryptionHelper.decryptPersonal(cipher);
        // The second attempt runs only when an encrypted team key is stored, so without one a
        // personal failure ends in null.
        if (plain == null && encryptionHelper.getTermiusKeyStorage().getEncryptedTeamKey() != null) {
            plain = encryptionHelper.decryptWithTeamMemberKey(cipher);
        }
        return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
    }

    // Null when the personal keys are missing.
    public String encrypt(String text) {
        if (text == null) {
            return null;
        }
        byte[] cipher = encryptionHelper.encryptPersonal(text.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps the ciphertext on one line; decrypt's DEFAULT mode reads it back.
        return cipher == null ? null : Base64.encodeToString(cipher, Base64.NO_WRAP);
    }
}
