/*
 * Implementers return a Boolean, so callers must check for null before unboxing.
 */
package com.server.auditor.ssh.client.synchronization.api;

/**
 * A synced item that can be shared with the team: null when the item doesn't say.
 */
public interface Shareable {
    Boolean getShared();
}
