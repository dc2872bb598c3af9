package com.safedk.android.utils;

import android.util.Log;

/**
 * Replacement for the SafeDK logger (not served): writes the line to logcat under the tag "SafeDK"
 * and keeps the last one.
 */
public class Logger {
    private static String lastMessage;

    public static void d(String message) {
        lastMessage = message;
        Log.d("SafeDK", message);
    }

    public static String getLastMessage() {
        return lastMessage;
    }
}
