package com.server.auditor.ssh.client.errors;

/**
 * A stored host that could not be updated.
 */
public class UpdateHostException extends RuntimeException {
}
