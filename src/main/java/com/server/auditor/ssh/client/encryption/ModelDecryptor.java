/*
 * Walks a model's class and its superclasses by reflection and picks the non-static String fields
 * marked CryptField or Cryptable that hold non-empty text. It rewrites each one in place through a
 * HistoryCommandDecryptor: save encrypts them, and decrypt replaces them with plaintext. When
 * decryption returns null, the field's annotations decide what is kept. The model object itself is
 * changed and returned, not copied.
 */
package com.server.auditor.ssh.client.encryption;

import com.server.auditor.ssh.client.crypto.CryptField;
import com.server.auditor.ssh.client.crypto.Cryptable;
import com.server.auditor.ssh.client.crypto.DecryptionFallback;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Encrypts (save) and decrypts in place the string fields of a model, and of its superclasses,
 * that carry CryptField or Cryptable. A CryptField that can't be decrypted becomes null; a
 * Cryptable one follows its decryptionFallback.
 */
public class ModelDecryptor {

    private final HistoryCommandDecryptor decryptor;

    public ModelDecryptor(DecryptionSettings settings) {
        this(new HistoryCommandDecryptor(settings.getEncryptionHelper()));
    }

    public ModelDecryptor(HistoryCommandDecryptor decryptor) {
        this.decryptor = decryptor;
    }

    public Object decrypt(Object model, Class<?> type) {
        // The walk starts at the given type, not model.getClass(), so fields declared only in
        // subclasses below type are skipped; it stops before Object.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                String value = stringField(model, field);
                if (value != null) {
                    String plain = decryptor.decrypt(value);
                    Cryptable cryptable = field.getAnnotation(Cryptable.class);
                    // A failed CryptField field becomes null, a failed Cryptable field with
                    // fallback UNCHANGED keeps its ciphertext, and one with any other fallback
                    // becomes null; successful results are always written.
                    if (plain != null || cryptable == null
                            || cryptable.decryptionFallback() != DecryptionFallback.UNCHANGED) {
                        set(model, field, plain);
                    }
                }
            }
        }
        return model;
    }

    public void save(Object model, Class<?> type) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                String value = stringField(model, field);
                if (value != null) {
                    set(model, field, decryptor.encrypt(value));
                }
            }
        }
    }

    // The field's value when it is a marked, non-empty string field; null otherwise.
    private static String stringField(Object model, Field field) {
        if (field.getType() != String.class || Modifier.isStatic(field.getModifiers())
                || (!field.isAnnotationPresent(CryptField.class) && !field.isAnnotationPresent(Cryptable.class))) {
            return null;
        }
        // set depends on this: it runs only after stringField returned a value, by which time the
        // field is accessible.
        field.setAccessible(true);
        try {
            String value = (String) field.get(model);
            // Empty strings count as absent, so they are neither encrypted nor decrypted.
            return value == null || value.isEmpty() ? null : value;
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    private static void set(Object model, Field field, String value) {
        try {
            field.set(model, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
