/*
 * Retained at runtime on fields so reflection can read it; decryptionFallback has no default, so
 * every use must name a DecryptionFallback.
 */
package com.server.auditor.ssh.client.crypto;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Like CryptField, with what to do when the value can't be decrypted.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Cryptable {
    DecryptionFallback decryptionFallback();
}
