package com.valmenex.termius.libtermius.crypto;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the terminal library's native crypto (see Crypto): one key and its cipher. A
 * ciphertext is the version byte 4, a type byte (1: sealed with a secret key, 2: sealed between
 * two key pairs), a 12-byte nonce, then the AES-256-GCM output; the two header bytes are
 * authenticated with it. Calls report failure through lastError instead of throwing.
 */
public class CryptoSystem {

    static final int OK = 0;
    static final int ERROR_INPUT = 1;
    static final int ERROR_DECRYPT = 2;
    static final int ERROR_DISPOSED = 3;
    static final int ERROR_KEY = 4;

    private static final byte VERSION = 4;
    private static final int NONCE = 12;

    private final byte type;
    private byte[] key;
    private int lastError;

    CryptoSystem(byte type, byte[] key, int error) {
        this.type = type;
        this.key = key;
        this.lastError = error;
    }

    public int getLastError() {
        return lastError;
    }

    // The error of the latest call; the system is disposed afterwards.
    public int getLastErrorAndDispose() {
        int error = lastError;
        dispose();
        return error;
    }

    public void dispose() {
        if (key != null) {
            Arrays.fill(key, (byte) 0);
            key = null;
        }
    }

    public byte[] encrypt(byte[] message) {
        if (key == null || message == null) {
            return fail(key == null ? ERROR_DISPOSED : ERROR_INPUT);
        }
        try {
            byte[] nonce = new byte[NONCE];
            Utils.RANDOM.nextBytes(nonce);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, nonce).doFinal(message);
            lastError = OK;
            return ByteBuffer.allocate(2 + NONCE + sealed.length)
                    .put(VERSION).put(type).put(nonce).put(sealed).array();
        } catch (GeneralSecurityException e) {
            return fail(ERROR_INPUT);
        }
    }

    public byte[] decrypt(byte[] ciphertext) {
        if (key == null) {
            return fail(ERROR_DISPOSED);
        }
        if (ciphertext == null || ciphertext.length < 2 + NONCE + 16
                || ciphertext[0] != VERSION || ciphertext[1] != type) {
            return fail(ERROR_INPUT);
        }
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, Arrays.copyOfRange(ciphertext, 2, 2 + NONCE))
                    .doFinal(ciphertext, 2 + NONCE, ciphertext.length - 2 - NONCE);
            lastError = OK;
            return plain;
        } catch (GeneralSecurityException e) {
            return fail(ERROR_DECRYPT);
        }
    }

    private Cipher cipher(int mode, byte[] nonce) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
        cipher.updateAAD(new byte[]{VERSION, type});
        return cipher;
    }

    private byte[] fail(int error) {
        lastError = error;
        return null;
    }
}
