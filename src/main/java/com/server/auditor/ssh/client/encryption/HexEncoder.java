/*
 * Converts bytes to uppercase hex directly, and strings to the lowercase hex digest that
 * EncryptionUtil computes. The two outputs differ in letter case, so comparing across them needs
 * the same form on both sides.
 */
package com.server.auditor.ssh.client.encryption;

/**
 * Hex forms: of bytes (upper case, as the breached-password range API writes hashes), and of
 * secrets as their SHA-256 (hexEncodeSecret, encode) or SHA-1 (hexEncode) digest in lower case,
 * the form EncryptionUtil gives.
 */
public final class HexEncoder {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexEncoder() {
    }

    public static String encode(byte[] bytes) {
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking after the shift removes sign extension: byte 0xAF (-81) shifts to -6, and &
            // 0xf gives 10, so 'A'; the low nibble gives 'F'.
            hex[2 * i] = DIGITS[(bytes[i] >> 4) & 0xf];
            hex[2 * i + 1] = DIGITS[bytes[i] & 0xf];
        }
        return new String(hex);
    }

    // A password as the server receives it.
    public static String encode(String secret) {
        // Same result as hexEncodeSecret: the SHA-256 digest as 64 lowercase hex characters.
        return hexEncodeSecret(secret);
    }

    public static String hexEncodeSecret(String secret) {
        return EncryptionUtil.getSHA256(secret);
    }

    public static String hexEncode(String text) {
        return EncryptionUtil.getSHA1(text);
    }
}
