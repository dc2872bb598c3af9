/*
 * Singleton entry point for the policy feature. It reads acceptance from a restored state and
 * judges age restriction from a stored or overridden birthday. For restricted users it schedules
 * listener callbacks around the evening hours in GMT+8. scheduleCheck keeps at most one callback
 * pending, guarded by scheduled, which each notify function clears when it fires.
 */
package com.ixtafen.policy

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.eventbus.ListenerList
import app.storage.PersistentFlags
import com.ixtafen.policy.dialog.NetworkErrorDialog
import com.ixtafen.policy.dialog.PolicyDialog
import com.ixtafen.policy.util.BootTimeClock
import com.ixtafen.policy.util.IdCardValidator
import com.ixtafen.policy.util.PolicyFlags
import com.ixtafen.policy.util.PolicyPreferences
import com.ixtafen.policy.util.PolicyStateManager
import com.ixtafen.policy.util.ScheduleRules
import policy2.PolicyTextBuilder
import peldemex.PolicyListener
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@Suppress("unused")
object EwPolicySDK {

    private var version = 2

    private var listeners = ListenerList<PolicyListener>()
    private val activeDays = arrayOf(
        Calendar.FRIDAY,
        Calendar.SATURDAY,
        Calendar.SUNDAY)

    private var stateLoaded = false
    /**
     * True while a delayed notify is pending, so scheduleCheck does not post a second one.
     */
    private var scheduled = false

    /**
     * Clearing scheduled lets the next scheduleCheck post a new callback.
     */
    private fun notifyDisabled() {
        listeners.notifyListeners { onPolicyChanged(false) }
        scheduled = false
    }

    private fun notifyEnabled() {
        listeners.notifyListeners { onPolicyChanged(true) }
        scheduled = false
    }

    @JvmStatic
    fun isPolicyAccepted(context: Context): Boolean {
        // stateLoaded is never set to true here, so the stored state is read on every call.
        if (!stateLoaded) {
            PolicyStateManager.current().restoreState(PersistentFlags(context, "policy_state"))
        }
        // Acceptance means state 1L is present in the restored PolicyStateManager state.
        return PolicyStateManager.current().hasState(1L)
    }

    /**
     * 默认的依据是证件号推算的年龄
     */
    @JvmStatic
    fun isAgeRestricted(context: Context): Boolean {
        // A non-null override wins over the stored birthday, which falls back to 0 when unset.
        val birthday = PolicyFlags.birthdayOverride()
            ?: PolicyPreferences.getLong(context, "user_birthday", 0L)
        return IdCardValidator.isRestrictedAge(birthday)
    }

    fun scheduleCheck(context: Context) {
        if (scheduled) return
        if (isAgeRestricted(context)) {
            // Time is read in GMT+8. That offset is whole hours, so the epoch hour boundaries used
            // below line up with local hours.
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA)
            calendar.time = Date(currentTime())
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            val day = calendar.get(Calendar.DAY_OF_WEEK)

            // Days outside Friday to Sunday go on only when ScheduleRules.check accepts the date.
            if (day !in activeDays && !ScheduleRules.check(calendar)) return

            // 在 20 点整或 21 点整通知监听者
            if (hour < 21) {
                // From 21:00 onward nothing is posted and scheduled stays false.
                scheduled = true
                if (hour == 20) {
                    // Delay to the next full hour. At 20:40 it is 3,600,000 − 2,400,000 =
                    // 1,200,000 ms, so the callback fires at 21:00.
                    Handler(Looper.getMainLooper()).postDelayed(
                        ::notifyDisabled,
                        3600_000 - currentTime() % 3600_000
                    )
                } else {
                    // Example: at 18:15 the delay is 2 × 3,600,000 − 900,000 = 6,300,000 ms, which
                    // reaches 20:00.
                    Handler(Looper.getMainLooper()).postDelayed(
                        ::notifyEnabled,
                        (20 - hour) * 3600_000 - currentTime() % 3600_000)
                }
            }
        }
    }

    @JvmStatic
    fun newPolicyBuilder(context: Context): PolicyTextBuilder {
        return PolicyTextBuilder(context)
    }

    @JvmStatic
    fun newDialogBuilder(context: Context): PolicyDialog.PolicyDialogBuilder {
        return PolicyDialog.PolicyDialogBuilder(context)
    }

    @JvmStatic
    fun newActivityDialogBuilder(activity: FragmentActivity): PolicyDialog.PolicyDialogBuilder {
        return PolicyDialog.PolicyDialogBuilder(activity)
    }

    enum class AuthMode(val _value: Int) {
        RealAuth(4),
        DatabaseCompareAuth(3),
        ServiceAutoPassAuth(2),
        LocalIDCardNoAuth(1),
        SkippedAuth(0),
        UnAuth(-1)
    }

    /**
     * 不同意按钮的显示方式
     */
    enum class DisagreeState(val No_: Int) {
        /**
         * The No_ codes do not follow declaration order, so look values up by code, not by
         * ordinal.
         */
        OnBottom(2),
        OnLeft(3),
        Invisible(1),
        OnLineCtrl(4)
    }

    /**
     * 不同意，做什么
     */
    enum class DisagreeAction(val No_: Int) {
        Exit(1),
        ShowDialog(2),
        ShowToast(3),
        OnLineCtrl(4)
    }

    /**
     * 隐私条例，用哪个方案
     */
    enum class PolicyAccount(val accountName: String, val No_: Int) {
        MAINLAND_CHINA("示例软件工作室", 1),
        GP_FOCUS_APPS("Northwind Studio", 2),
        GP_IXTAFEN("Bluepeak", 3),
        GP_CREATIVE_APPS("Maple Labs", 4),
        GP_PUZZLE_GAME_FOR_FREE("Riverstone Play", 5),
        GP_HAPPY_COLORING("Sunny Palette", 6),
        GP_COLOR_FIT("Tintora", 7),
        GP_DRAW_APP("Sketchly", 8),
        GP_Hydodo("Quillbox", 9),
        GP_COLOR_JOY("Hueville", 10),
        GP_HUNDONG_SOULBOX("Starlight Crate", 11),
        GP_HAPPY_DRAW("Quillbox", 12);
    }

    fun getVersion(): Int {
        return version
    }

    @JvmStatic
    fun currentTime(): Long {
        return BootTimeClock.now()
    }

    @JvmStatic
    fun newDialogHelperBuilder(context: Context): NetworkErrorDialog.NetworkErrorFragment {
        return NetworkErrorDialog.NetworkErrorFragment(context)
    }
}
