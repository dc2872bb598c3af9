package com.facebook.login.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

/**
 * Stand-in for the Facebook SDK's login button (sign-in service, not rebuilt). A tap starts the
 * Facebook login screen for CallbackManager.LOGIN_REQUEST_CODE, whose result the activity passes
 * to its CallbackManager; with no Facebook login on the device the login is cancelled. A click
 * listener set on the button runs after that, as with the SDK's button.
 */
public class LoginButton extends Button {
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    private String[] permissions = new String[0];
    private FacebookCallback<LoginResult> callback;
    private OnClickListener externalListener;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(view -> {
            try {
                ((Activity) getContext()).startActivityForResult(new Intent(ACTION_LOGIN)
                        .putExtra("permissions", permissions), CallbackManager.LOGIN_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                // This stub cancels; Facebook's button falls back to a web login instead.
                if (callback != null) {
                    callback.onCancel();
                }
            }
            if (externalListener != null) {
                externalListener.onClick(view);
            }
        });
    }

    public void setReadPermissions(String... permissions) {
        this.permissions = permissions;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
        callbackManager.registerLoginCallback(callback);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        externalListener = listener;
    }
}
