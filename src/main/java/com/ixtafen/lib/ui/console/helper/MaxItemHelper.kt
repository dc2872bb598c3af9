package com.ixtafen.lib.ui.console.helper

import android.app.Activity
import android.content.Context
import com.ixtafen.sdkx.Ads

/**
 * The console's MAX entry: opens the mediation debugger of the sdkx ad component, which needs the
 * activity that shows the console.
 */
object MaxItemHelper {
    /**
     * A context that is not an Activity, such as the application context, opens nothing.
     */
    @JvmStatic
    fun open(context: Context) {
        (context as? Activity)?.let { Ads.showDebugger(it) }
    }
}
