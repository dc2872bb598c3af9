package com.facebook;

/**
 * Stand-in for the Facebook SDK's access token (sign-in service, not rebuilt): the token string a
 * Facebook login hands back.
 */
public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
