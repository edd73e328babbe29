/*
 * Checks text against Android's built-in email address pattern.
 */
package com.server.auditor.ssh.client.utils;

import android.util.Patterns;

/**
 * Whether a text is an email address.
 */
public final class EmailValidator {

    private EmailValidator() {
    }

    public static boolean isValid(String email) {
        // Null gives false without matching; matches() needs the whole text to fit the pattern,
        // not just a part of it.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
