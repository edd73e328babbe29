package com.server.auditor.ssh.client.crypto;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a model's string field that travels encrypted: ModelDecryptor encrypts it on the way out
 * and decrypts it on the way in. A value that can't be decrypted becomes null.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CryptField {
}
