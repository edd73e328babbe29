/*
 * Two helpers that report whether an object's runtime class carries the CryptField or Cryptable
 * annotation among its declared annotations. Each scans getDeclaredAnnotations, returns true on
 * the first match and false when nothing matches.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.config;

import com.server.auditor.ssh.client.crypto.CryptField;
import com.server.auditor.ssh.client.crypto.Cryptable;

import java.lang.annotation.Annotation;

public final class SshConfigBaseKt {

    /**
     * Only annotations declared directly on the class are read, so inherited ones are not seen.
     */
    public static final boolean isCryptField(Object model) {
        Annotation[] declaredAnnotations = model.getClass().getDeclaredAnnotations();
        for (Annotation it : declaredAnnotations) {
            if (it instanceof CryptField) {
                return true;
            }
        }
        return false;
    }

    public static final boolean isCryptable(Object model) {
        Annotation[] declaredAnnotations = model.getClass().getDeclaredAnnotations();
        for (Annotation it : declaredAnnotations) {
            if (it instanceof Cryptable) {
                return true;
            }
        }
        return false;
    }
}
