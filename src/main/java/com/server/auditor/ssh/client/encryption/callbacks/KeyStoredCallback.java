/*
 * Single-method listener, called with no arguments once the derived keys are stored.
 */
package com.server.auditor.ssh.client.encryption.callbacks;

/**
 * Called once the keys made from the password are stored.
 */
public interface KeyStoredCallback {
    void onKeyStored();
}
