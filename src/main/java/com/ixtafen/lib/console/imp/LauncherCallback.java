package com.ixtafen.lib.console.imp;

import android.app.Activity;

import androidx.annotation.NonNull;

/**
 * Called when the console activity is created.
 */
public interface LauncherCallback {
    /**
     * Runs on the main thread, inside the console's onCreate.
     */
    void onCreate(@NonNull Activity activity);
}
