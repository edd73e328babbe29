/*
 * Gson fills mUsernameErrors from the refusal body; without a "username" key the list stays null.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The server's answer to a username it refuses: the reasons, under "username".
 */
public class CheckUsernameBadRequest {
    @SerializedName("username")
    private List<String> mUsernameErrors;

    // The first reason, or null when there is none.
    public String getUsernameError() {
        // A null list and an empty list both give null, so callers need only a null check.
        return mUsernameErrors == null || mUsernameErrors.isEmpty() ? null : mUsernameErrors.get(0);
    }
}
