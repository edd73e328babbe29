package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's credential (see FirebaseAuth): a Google ID token.
 */
public final class AuthCredential {

    private final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }

    String getIdToken() {
        return idToken;
    }
}
