package com.valmenex.termius.libtermius.crypto;

import java.security.SecureRandom;

import org.bouncycastle.math.ec.rfc7748.X25519;

/**
 * Stand-in for the terminal library's native crypto (see Crypto): key generation and the
 * ciphertext version.
 */
public final class Utils {

    static final SecureRandom RANDOM = new SecureRandom();

    private Utils() {
    }

    // The first byte of every ciphertext is its format version (4); 0 for an empty one.
    public static int getVersionFromCiphertext(byte[] ciphertext) {
        return ciphertext == null || ciphertext.length == 0 ? 0 : ciphertext[0] & 0xff;
    }

    public static KeyPair generateKeyPair() {
        byte[] privateKey = new byte[X25519.SCALAR_SIZE];
        byte[] publicKey = new byte[X25519.POINT_SIZE];
        X25519.generatePrivateKey(RANDOM, privateKey);
        X25519.generatePublicKey(privateKey, 0, publicKey, 0);
        return new KeyPair(publicKey, privateKey);
    }

    // A new 32-byte secret key.
    public static byte[] generateEncryptionKey() {
        byte[] key = new byte[32];
        RANDOM.nextBytes(key);
        return key;
    }
}
