/*
 * Formats a day-of-month number as its decimal text, accepting -30 through 31 except zero and
 * throwing IllegalArgumentException otherwise.
 */
package com.draratix.android.sdk.calendar

import calendarevents.CalendarEventController

internal class DayOfMonthFormatter(private val symbols: CalendarEventController) : (Short) -> String {

    override fun invoke(value: Short): String {
        require(value.toInt() != 0 && value > -31 && value <= 31) {
            "invalid day of the month: $value"
        }

        return value.toString()

    }
}
