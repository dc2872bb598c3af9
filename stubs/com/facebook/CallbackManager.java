package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

/**
 * Stand-in for the Facebook SDK's callback manager (sign-in service, not rebuilt). It hands the
 * result of the login screen, started for LOGIN_REQUEST_CODE, to the registered callback: a
 * successful login is RESULT_OK with the access token in the EXTRA_TOKEN extra; anything else is
 * a cancel.
 */
public class CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 0xface;
    public static final String EXTRA_TOKEN = "com.facebook.access_token";
    private FacebookCallback<LoginResult> callback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || callback == null) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        if (resultCode == Activity.RESULT_OK && token != null) {
            callback.onSuccess(new LoginResult(new AccessToken(token)));
        } else {
            // Every failure ends as a cancel here; Facebook's SDK reports errors through onError.
            callback.onCancel();
        }
        return true;
    }
}
