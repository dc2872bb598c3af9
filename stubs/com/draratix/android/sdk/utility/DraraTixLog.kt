/* Replacement for the web-ad SDK's logger (not served): writes to logcat under the tag "DraraTix". */
package com.draratix.android.sdk.utility

import android.util.Log

object DraraTixLog {
    fun d(message: String) {
        Log.d("DraraTix", message)
    }
}
