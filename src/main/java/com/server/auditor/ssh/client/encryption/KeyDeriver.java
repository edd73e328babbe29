/*
 * Runs PBKDF2-HMAC-SHA256 with 10000 iterations over the password and a Base64 salt to get 32 key
 * bytes. The bytes are labelled AES for the encryption key or HmacSHA256 for the HMAC key. The two
 * keys differ only by salt, so equal salts would give equal bytes.
 */
package com.server.auditor.ssh.client.encryption;

import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Derives the local encryption and HMAC keys from the password and the account's salts
 * (PBKDF2 with HMAC-SHA256, 256-bit keys).
 */
public class KeyDeriver {

    private static final int ITERATIONS = 10000;

    public SecretKey deriveEncryptionKey(String password, String base64Salt) throws GeneralSecurityException {
        return new SecretKeySpec(derive(password, base64Salt), "AES");
    }

    public SecretKey deriveHmacKey(String password, String base64HmacSalt) throws GeneralSecurityException {
        return new SecretKeySpec(derive(password, base64HmacSalt), "HmacSHA256");
    }

    private static byte[] derive(String password, String base64Salt) throws GeneralSecurityException {
        // A salt that is not valid Base64 throws IllegalArgumentException, which is not a
        // GeneralSecurityException.
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), Base64.decode(base64Salt, Base64.DEFAULT),
                ITERATIONS, 256);
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } finally {
            // Runs even when generation throws, wiping the spec's own copy of the password.
            spec.clearPassword();
        }
    }
}
