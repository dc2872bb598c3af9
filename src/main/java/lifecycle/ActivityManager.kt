/*
 * Tracks activities from lifecycle callbacks that the caller forwards: a stack of created
 * activities, the latest created or resumed activity, and a count of resumed activities. That
 * count rises on resume, falls on pause, and alone decides isInForeground. When an activity stops
 * while not finishing and nothing is resumed, pending what-0 handler messages are dropped and
 * ObjectCache keys are cleared. Finishing activities leave the stack on stop, and an empty stack
 * clears the current activity.
 */
package lifecycle

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.ixtafen.lib.log.IxtafenLog
import java.util.Stack

@SuppressLint("StaticFieldLeak")
object ActivityManager {

    private var currentActivity: Activity? = null

    private val activityStack = Stack<Activity>()
    private var resumedCount = 0
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun onActivityCreated(activity: Activity) {
        IxtafenLog.logLibInfo(TAG, "onCreate:${describeActivity(activity)}")
        currentActivity = activity
        activityStack.push(activity)
        if (activityStack.size > 1) { // 栈底Activity已结束时同步移除
            // first() reads index 0 of the Stack, which is the oldest push (the bottom), not the
            // top.
            activityStack.first().let { homeActivity ->
                if (homeActivity.isFinishing || homeActivity.isDestroyed) {
                    onActivityDestroyed(homeActivity)
                }
            }
        }
    }

    @JvmStatic
    fun onActivityDestroyed(activity: Activity) {
        // The contains check makes repeated calls harmless, so a finishing activity removed on
        // stop is skipped when its real destroy arrives.
        if (activityStack.contains(activity)) {
            IxtafenLog.logLibInfo(TAG, "onDestroy:${describeActivity(activity)}")
            activityStack.remove(activity)
            if (activityStack.isEmpty()) {
                IxtafenLog.logLibInfo(TAG, "exit")
                currentActivity = null
                mainHandler.removeMessages(0)
            }
        }
    }

    @JvmStatic
    fun onActivityPaused(activity: Activity) {
        IxtafenLog.logLibInfo(TAG, "onPause:${describeActivity(activity)}")
        // The count is not clamped, so a pause without a matching resume pushes it below zero, and
        // isInForeground stays false until resumes catch up.
        resumedCount--
    }

    @JvmStatic
    fun onActivityResumed(activity: Activity) {
        IxtafenLog.logLibInfo(TAG, "onResume:${describeActivity(activity)}")
        currentActivity = activity
        resumedCount++
    }

    @JvmStatic
    fun onActivityStopped(activity: Activity) {
        IxtafenLog.logLibInfo(TAG, "onStop:${describeActivity(activity)}===isFinishing:${activity.isFinishing}")
        if (activity.isFinishing) {
            onActivityDestroyed(activity) // 结束中的Activity直接按销毁处理
        } else if (!isInForeground()) { // 到后台
            IxtafenLog.logLibInfo(TAG, "to background!")
            mainHandler.removeMessages(0)
            lifecycle.ObjectCache.clearKeys()
        }
    }

    @JvmStatic
    fun isInForeground(): Boolean {
        return resumedCount > 0
    }

    private fun describeActivity(activity: Activity): String {
        // The hash code tells apart several live instances of the same activity class in logs.
        return "${activity.javaClass.simpleName}(${activity.hashCode()})"
    }

    private const val TAG = "ActivityManager"
}
