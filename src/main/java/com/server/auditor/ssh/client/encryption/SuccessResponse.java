/*
 * Holds a 2xx status with the parsed body; getData() can be null, which the bulk account and team
 * key calls check.
 */
package com.server.auditor.ssh.client.encryption;

/**
 * A 2xx answer and its body (null when the answer had none).
 */
public class SuccessResponse<T> extends ApiResponse<T> {

    private final T data;

    public SuccessResponse(int code, T data) {
        super(code);
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
