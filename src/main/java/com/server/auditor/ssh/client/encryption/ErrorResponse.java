/*
 * Carries only the status code of a reply that is neither 2xx nor 401; the body is not kept.
 */
package com.server.auditor.ssh.client.encryption;

/**
 * Any answer other than 2xx and 401 (which throws UnauthorizedException).
 */
public class ErrorResponse<T> extends ApiResponse<T> {

    public ErrorResponse(int code) {
        super(code);
    }
}
