/* Replacement for the ad-core library's AdLogger (not in the project): logs. */
package com.ixtafen.ad.core;

import android.util.Log;

public class AdLogger {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
