package com.server.auditor.ssh.client.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.crypto.CryptField;
import com.server.auditor.ssh.client.crypto.Cryptable;
import com.server.auditor.ssh.client.crypto.DecryptionFallback;
import com.server.auditor.ssh.client.encryption.EncryptionHelper;
import com.server.auditor.ssh.client.encryption.HistoryCommandDecryptor;
import com.server.auditor.ssh.client.encryption.ModelDecryptor;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.valmenex.termius.libtermius.crypto.Crypto;
import com.valmenex.termius.libtermius.crypto.CryptoSystem;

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
        signUp("max@example.com", "pw");
        EncryptionHelper helper = new EncryptionHelper();
        ModelDecryptor decryptor = new ModelDecryptor(new HistoryCommandDecryptor(helper));
        Model model = new Model();
        decryptor.save(model, Model.class);
        assertNotEquals("hunter2", model.password);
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

    @Test
    public void onlyTheRightPasswordOpensThePrivateKey() throws Exception {
        ApiKey key = signUp("ned@example.com", "pw");
        // The key set the log-in answers with since the first key making.
        byte[] sealed = Base64.decode(logIn("ned@example.com", "pw").body().getApiKey().getPersonalKeySet()
                .getEncryptedPrivateKey(), Base64.DEFAULT);
        byte[] salt = concat(Base64.decode(key.getBase64Salt(), Base64.DEFAULT),
                Base64.decode(key.getBase64HMacSalt(), Base64.DEFAULT));
        CryptoSystem right = Crypto.Systems.FromPassword(hash("pw").getBytes(), salt);
        assertNotNull(right.decrypt(sealed));
        assertEquals(0, right.getLastErrorAndDispose());
        CryptoSystem wrong = Crypto.Systems.FromPassword(hash("pw2").getBytes(), salt);
        assertNull(wrong.decrypt(sealed));
        assertNotEquals(0, wrong.getLastError());
        assertNotNull(TermiusStorage.getInstance().getPersonalEncryptionKey());
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] both = new byte[a.length + b.length];
        System.arraycopy(a, 0, both, 0, a.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }
}
