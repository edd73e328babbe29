package com.server.auditor.ssh.client.crypto;

/**
 * What a Cryptable field holds when its value can't be decrypted.
 */
public enum DecryptionFallback {
    // The value stays as it came (a value stored before encryption was on).
    UNCHANGED
}
