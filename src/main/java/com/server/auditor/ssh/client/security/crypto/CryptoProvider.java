/*
 * Implementations pair the two methods: decrypt must turn encrypt's output back into the original
 * text.
 */
package com.server.auditor.ssh.client.security.crypto;

/**
 * Encrypts and decrypts one field's text.
 */
public interface CryptoProvider {
    String encrypt(String text);

    String decrypt(String cipher);
}
