/*
 * Maps a day-of-week index to its two-letter code, with 0 as SU through 6 as SA.
 */
package com.draratix.android.sdk.calendar

import calendarevents.CalendarEventController

internal class DayOfWeekFormatter(private val symbols: CalendarEventController) : (Short) -> String {

    override fun invoke(value: Short): String {
        // Any other value, such as 7 or -1, is rejected with IllegalArgumentException.
        return when (value.toInt()) {
            0 -> "SU"
            1 -> "MO"
            2 -> "TU"
            3 -> "WE"
            4 -> "TH"
            5 -> "FR"
            6 -> "SA"
            else -> throw IllegalArgumentException("invalid day of the week: $value")
        }
    }
}
