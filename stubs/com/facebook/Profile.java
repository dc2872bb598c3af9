package com.facebook;

/**
 * Stand-in for the Facebook SDK's profile (sign-in service, not rebuilt): no profile is ever
 * fetched, so there is no current profile.
 */
public class Profile {
    public static Profile getCurrentProfile() {
        // Always null here; Facebook gives the logged-in user's profile.
        return null;
    }
}
