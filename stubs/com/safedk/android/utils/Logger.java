/* Stand-in for SafeDK's Logger (ad-SDK monitor, not served): writes the line to the debug log. */
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", String.valueOf(message));
    }
}
