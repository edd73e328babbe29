package com.valmenex.termius.libtermius.crypto;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;

import org.bouncycastle.crypto.generators.SCrypt;
import org.bouncycastle.math.ec.rfc7748.X25519;

/**
 * Stand-in for the terminal library's native crypto (this package; a native library that can't
 * be had here), with the members the app calls. It does real encryption through bcprov and the
 * JDK: X25519 key agreement between two key pairs, scrypt key derivation from a password,
 * AES-256-GCM for the data (ciphertext format in CryptoSystem).
 */
public final class Crypto {

    private Crypto() {
    }

    // True when the ciphers it needs are there.
    public static boolean Init() {
        try {
            Cipher.getInstance("AES/GCM/NoPadding");
            MessageDigest.getInstance("SHA-256");
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    /**
     * Builds the crypto systems: from a password, from a key pair, or for a member (a secret key
     * that arrives sealed with a key pair).
     */
    public static final class Systems {

        private Systems() {
        }

        public static CryptoSystem FromPassword(byte[] password, byte[] salt) {
            if (password == null || salt == null || salt.length == 0) {
                return new CryptoSystem((byte) 1, null, CryptoSystem.ERROR_INPUT);
            }
            return new CryptoSystem((byte) 1, SCrypt.generate(password, salt, 1 << 14, 8, 1, 32),
                    CryptoSystem.OK);
        }

        /**
         * Seals between the pair's two halves: the key is the X25519 agreement of the private key
         * with the public key, so what owner A seals with (B's public, A's private) member B
         * opens with (A's public, B's private).
         */
        public static CryptoSystem FromKeyPair(KeyPair keyPair) {
            byte[] publicKey = keyPair == null ? null : keyPair.getPublicKey();
            byte[] privateKey = keyPair == null ? null : keyPair.getPrivateKey();
            if (publicKey == null || privateKey == null || publicKey.length != X25519.POINT_SIZE
                    || privateKey.length != X25519.SCALAR_SIZE) {
                return new CryptoSystem((byte) 2, null, CryptoSystem.ERROR_KEY);
            }
            byte[] shared = new byte[X25519.POINT_SIZE];
            if (!X25519.calculateAgreement(privateKey, 0, publicKey, 0, shared, 0)) {
                return new CryptoSystem((byte) 2, null, CryptoSystem.ERROR_KEY);
            }
            try {
                return new CryptoSystem((byte) 2, MessageDigest.getInstance("SHA-256").digest(shared),
                        CryptoSystem.OK);
            } catch (GeneralSecurityException e) {
                return new CryptoSystem((byte) 2, null, CryptoSystem.ERROR_KEY);
            }
        }

        // Opens the sealed secret key with the pair; the system then encrypts with that key.
        public static CryptoSystem ForMember(KeyPair keyPair, byte[] encryptedKey) {
            CryptoSystem pairSystem = FromKeyPair(keyPair);
            byte[] key = pairSystem.decrypt(encryptedKey);
            int error = pairSystem.getLastErrorAndDispose();
            return new CryptoSystem((byte) 1, key, key == null ? Math.max(error, 1) : CryptoSystem.OK);
        }

        public static CryptoSystem ForMember(byte[] publicKey, byte[] privateKey, byte[] encryptedKey) {
            return ForMember(new KeyPair(publicKey, privateKey), encryptedKey);
        }
    }
}
