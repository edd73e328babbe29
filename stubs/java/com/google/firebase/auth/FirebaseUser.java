package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's signed-in user (see FirebaseAuth): its email.
 */
public final class FirebaseUser {

    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
