package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Auth (sign-in service, not rebuilt). There is no server to vouch for a
 * credential, so a sign-in fails and nobody is signed in, unless an account has been added for
 * that provider token with addAccount (a test's own call).
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;
    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized void addAccount(String providerToken, FirebaseUser user) {
        accounts.put(providerToken, user);
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        final FirebaseUser user = accounts.get(credential.token);
        if (user == null) {
            // This failure carries no FirebaseAuthException, which Firebase's failed task would.
            return new Task<>(false, null);
        }
        currentUser = user;
        return new Task<>(true, () -> user);
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
