package com.server.auditor.ssh.client.synchronization.api.adapters;

/**
 * Posted on the bus when the server refuses the stored API key (401).
 */
public class UnauthorizedApiResponseEvent {
}
