/*
 * Round-trips a model through ModelDecryptor. save encrypts in place the fields marked @CryptField
 * or @Cryptable and leaves unmarked ones alone, and decrypt restores them. Decrypting a model that
 * was never encrypted shows how each marking falls back.
 */
package com.server.auditor.ssh.client.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.server.auditor.ssh.client.crypto.CryptField;
import com.server.auditor.ssh.client.crypto.Cryptable;
import com.server.auditor.ssh.client.crypto.DecryptionFallback;
import com.server.auditor.ssh.client.encryption.EncryptionHelper;
import com.server.auditor.ssh.client.encryption.HistoryCommandDecryptor;
import com.server.auditor.ssh.client.encryption.ModelDecryptor;

import org.junit.Test;

public class EncryptionRoundTripTest extends ServerTestBase {

    static class Model {
        @CryptField
        String password = "hunter2";
        @Cryptable(decryptionFallback = DecryptionFallback.UNCHANGED)
        String command = "uptime";
        String label = "plain";
    }

    @Test
    public void markedFieldsAreEncryptedOutAndDecryptedIn() throws Exception {
        // signUp runs first, so the keys that log-in makes are stored before anything is
        // encrypted.
        signUp("max@example.com", "pw");
        EncryptionHelper helper = new EncryptionHelper();
        ModelDecryptor decryptor = new ModelDecryptor(new HistoryCommandDecryptor(helper));
        Model model = new Model();
        decryptor.save(model, Model.class);
        assertNotEquals("hunter2", model.password);
        // The command is stored as Base64 text, so it is decoded before the ciphertext check.
        assertTrue(helper.isValidCiphertext(Base64.decode(model.command, Base64.DEFAULT)));
        assertEquals("plain", model.label);
        decryptor.decrypt(model, Model.class);
        assertEquals("hunter2", model.password);
        assertEquals("uptime", model.command);

        // Values that were never encrypted: a CryptField becomes null, UNCHANGED keeps its value.
        Model plain = new Model();
        decryptor.decrypt(plain, Model.class);
        assertNull(plain.password);
        assertEquals("uptime", plain.command);
    }
}
