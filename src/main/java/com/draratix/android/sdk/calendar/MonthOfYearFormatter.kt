/*
 * Formats a month number as decimal text after rejecting zero and anything above 12 with
 * IllegalArgumentException.
 */
package com.draratix.android.sdk.calendar

import calendarevents.CalendarEventController

internal class MonthOfYearFormatter(private val symbols: CalendarEventController) : (Short) -> String {

    override fun invoke(value: Short): String {
        require(value.toInt() != 0 && value <= 12) {
            "invalid month of the year: $value"
        }

        return value.toString()
    }
}
