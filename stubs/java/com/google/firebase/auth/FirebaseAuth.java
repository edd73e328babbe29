package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Firebase Authentication, which can't be had here, with the members the app calls.
 * It signs in on this device alone: a Google credential's ID token (a JWT) names the user by the
 * email it carries; no Firebase project is reached.
 */
public final class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    // Null while nobody is signed in.
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    // Fails when the token carries no email.
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            String[] parts = credential.getIdToken().split("\\.");
            JSONObject claims = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE)));
            // The token's payload is read without checking its signature or expiry, and the user
            // is held only in memory, whereas Firebase verifies the token and keeps the sign-in
            // across restarts.
            currentUser = new FirebaseUser(claims.getString("email"));
            return Tasks.forResult(new AuthResult() {
            });
        } catch (JSONException | RuntimeException e) {
            return Tasks.forException(new IllegalArgumentException("The credential names no user", e));
        }
    }
}
