/*
 * Source of new key material: a KeyPair for the personal keys and raw bytes for a secret
 * encryption key.
 */
package com.server.auditor.ssh.client.encryption;

import com.valmenex.termius.libtermius.crypto.KeyPair;

/**
 * Makes new key material: a personal key pair and secret keys.
 */
public interface EncryptionKeyGen {
    KeyPair generateKeyPair();

    byte[] generateEncryptionKey();
}
