/*
 * Hashes the UTF-8 bytes of a string with SHA-256 or SHA-1 and returns the digest as lowercase
 * hex, two characters per byte; a null string throws NullPointerException.
 */
package com.server.auditor.ssh.client.encryption;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashing helpers: digests as lowercase hex strings.
 */
public final class EncryptionUtil {

    private EncryptionUtil() {
    }

    public static String getSHA256(String text) {
        return digest("SHA-256", text);
    }

    public static String getSHA1(String text) {
        return digest("SHA-1", text);
    }

    private static String digest(String algorithm, String text) {
        try {
            byte[] hash = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // %02x prints a Byte unsigned and zero-padded: -1 gives "ff" and 10 gives "0a", so
                // SHA-256 yields 64 characters and SHA-1 yields 40.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide both algorithms, so this case is rethrown unchecked
            // instead of burdening callers with a checked exception.
            throw new IllegalStateException(e);
        }
    }
}
