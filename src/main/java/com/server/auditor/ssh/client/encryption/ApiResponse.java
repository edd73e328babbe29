/*
 * Base of the two answer kinds, holding the HTTP status; the package-private constructor keeps
 * subclasses inside this package.
 */
package com.server.auditor.ssh.client.encryption;

/**
 * A server answer as EncryptionApiHelper returns it: SuccessResponse with the body, or
 * ErrorResponse; both carry the HTTP status.
 */
public abstract class ApiResponse<T> {

    private final int code;

    ApiResponse(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
