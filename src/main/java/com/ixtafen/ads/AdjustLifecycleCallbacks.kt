/*
 * Forwards activity resume and pause events to Adjust, so its session tracking follows the
 * foreground activity.
 */
package com.ixtafen.ads

import android.app.Activity
import com.adjust.sdk.Adjust

internal class AdjustLifecycleCallbacks : ActivityCallbacksBase() {

    override fun onActivityResumed(activity: Activity) {
        Adjust.onResume()
    }

    override fun onActivityPaused(activity: Activity) {
        Adjust.onPause()
    }

}
