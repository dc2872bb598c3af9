/*
 * Forwards each activity pause and resume to MobclickAgent, which Umeng analytics uses to time
 * pages and sessions.
 */
package com.ixtafen.ads

import android.app.Activity
import com.umeng.analytics.MobclickAgent

class UmengLifecycleCallbacks : ActivityCallbacksBase() {

    override fun onActivityPaused(activity: Activity) {
        MobclickAgent.onPause(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        MobclickAgent.onResume(activity)
    }

}
