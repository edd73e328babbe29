/*
 * Reads and writes a single entry in the key-value storage through TermiusStorage. register only
 * makes a token when none is stored, so calling it again changes nothing, and unregister does
 * nothing.
 */
package com.server.auditor.ssh.client.notifications;

import android.app.Activity;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The push token of this device. No push service is reached from here, so the token is made on
 * this device when a screen registers and kept in the key-value storage, where the sync service
 * reads it for the device it sends; a new token is flagged to be sent again.
 */
public class MessagingWrapper {

    /**
     * The storage key under which the token entry is kept.
     */
    private static final String PUSH_TOKEN = "66636D5F707573685F746F6B656E";

    // Empty until a token is made.
    public String getToken() {
        // An absent entry reads as the empty default, decoded as UTF-8 to match the write in
        // register.
        return new String(storage().read(PUSH_TOKEN, new byte[0]), StandardCharsets.UTF_8);
    }

    public void register(Activity activity) {
        if (getToken().isEmpty()) {
            // A random UUID's text becomes the token, and the preference flag set next marks it
            // for sending.
            storage().write(PUSH_TOKEN, UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
            TermiusStorage.getInstance().getPreferences().edit()
                    .putBoolean("is_need_resend_fcm_push_token", true).apply();
        }
    }

    // The token stays the device's; there is no push connection to close.
    public void unregister(Activity activity) {
    }

    private KeyValueStorage storage() {
        return TermiusStorage.getInstance().getKeyValueStorage();
    }
}
