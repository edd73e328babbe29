/*
 * Lets one two-factor handler read any refusal that implements it. UserLoginErrorModel answers
 * from is_authy_code_required and authy_token.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels;

/**
 * The two-factor part of the server's 487 answer.
 */
public interface AuthyTokenErrorModel {
    // No code was sent and one is needed.
    boolean isAuthiCodeRequired();

    // A code was sent and the server answered about it.
    boolean isAuthyCode();

    String getAuthyError();
}
