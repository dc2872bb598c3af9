package com.google.firebase.auth;

import android.net.Uri;

/**
 * Stand-in for a Firebase Auth user (sign-in service, not rebuilt): the account's uid and picture.
 */
public class FirebaseUser {
    private final String uid;
    private final Uri photoUrl;

    public FirebaseUser(String uid, Uri photoUrl) {
        this.uid = uid;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
