/*
 * Logs billing errors under one tag; a null message is logged as the text null.
 */
package com.ixtafen.lib.billing.core.utils;

import android.util.Log;

/**
 * 内购日志
 */
public class BillingEasyLog {
    private static final String TAG = "BillingEasy";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
