/*
 * Unchecked, so it passes through methods that declare only IOException.
 */
package com.server.auditor.ssh.client.encryption;

/**
 * The server refused the API key (401).
 */
public class UnauthorizedException extends RuntimeException {

    public UnauthorizedException() {
        super("The API key was refused.");
    }
}
