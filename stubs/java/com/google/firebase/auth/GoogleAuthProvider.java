package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's Google provider (see FirebaseAuth).
 */
public final class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    // The access token isn't needed to sign in.
    public static AuthCredential getCredential(String idToken, String accessToken) {
        // Because the access token is dropped, a credential with only an access token fails
        // sign-in here, unlike Firebase, which accepts one.
        return new AuthCredential(idToken);
    }
}
