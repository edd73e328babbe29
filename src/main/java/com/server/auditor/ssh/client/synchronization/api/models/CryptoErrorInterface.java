/*
 * Any item type can implement it, so one path can name decrypt failures by id.
 */
package com.server.auditor.ssh.client.synchronization.api.models;

/**
 * An item of the server's bulk answer, named by its server id when its fields can't be decrypted.
 */
public interface CryptoErrorInterface {
    int getId();
}
