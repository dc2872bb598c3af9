package com.google.firebase.auth;

/**
 * Stand-in for a Firebase Auth sign-in result (sign-in service, not rebuilt).
 */
public interface AuthResult {
    FirebaseUser getUser();
}
