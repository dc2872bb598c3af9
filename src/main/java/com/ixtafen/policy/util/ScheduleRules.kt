package com.ixtafen.policy.util

import java.util.Calendar

/**
 * Extra play days of age-restricted users beyond Friday to Sunday.
 */
object ScheduleRules {
    /**
     * No holiday calendar is held, so no other day is a play day.
     */
    fun check(calendar: Calendar): Boolean = false
}
