/*
 * Stores and reads the account's ApiKey through KeyValueStorage. The whole key goes in as Gson
 * JSON encoded in UTF-8, and the user name goes in separately as raw UTF-8 bytes under a second
 * key.
 */
package com.server.auditor.ssh.client.crypto.keys;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import java.nio.charset.StandardCharsets;

/**
 * Keeps the account's keys in the key-value storage.
 */
public final class KeyHelper {

    private KeyHelper() {
    }

    /**
     * The API key, as JSON under "api_key", and its user name alone under the name the screens
     * read the account's email by.
     */
    public static final class ApiKeyCrypto {

        private static final String KEY = "api_key";
        private static final String USERNAME = "6170695F757365726E616D65";

        private ApiKeyCrypto() {
        }

        // A null key removes the stored one.
        public static void saveApiKey(KeyValueStorage storage, ApiKey apiKey) {
            if (apiKey == null) {
                storage.remove(KEY);
            } else {
                storage.write(KEY, new Gson().toJson(apiKey).getBytes(StandardCharsets.UTF_8));
            }
            // The name entry is cleared rather than left stale whenever the key is removed or has
            // no user name. The two writes are separate, so a key with a null name still keeps its
            // JSON.
            if (apiKey == null || apiKey.getUsername() == null) {
                storage.remove(USERNAME);
            } else {
                storage.write(USERNAME, apiKey.getUsername().getBytes(StandardCharsets.UTF_8));
            }
        }

        public static ApiKey getApiKey(KeyValueStorage storage) {
            byte[] json = storage.read(KEY, null);
            // An absent key gives null; otherwise the UTF-8 JSON is parsed back with Gson.
            return json == null ? null : new Gson().fromJson(new String(json, StandardCharsets.UTF_8), ApiKey.class);
        }
    }
}
