package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's Facebook provider (sign-in service, not rebuilt): turns a Facebook
 * access token into a credential.
 */
public class FacebookAuthProvider {
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken);
    }
}
