/*
 * Contract for models that encrypt or decrypt their own fields in place through a CryptoProvider.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.config;

import com.server.auditor.ssh.client.security.crypto.CryptoProvider;

public interface Encryptable {
    void encrypt(CryptoProvider encryptor);
    void decrypt(CryptoProvider decryptor);
}
