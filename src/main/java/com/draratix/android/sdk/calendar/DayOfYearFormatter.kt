/*
 * Formats a day-of-year number as decimal text, accepting -365 through 366 except zero; for
 * example 366 passes but -366 throws.
 */
package com.draratix.android.sdk.calendar

import calendarevents.CalendarEventController

internal class DayOfYearFormatter(private val symbols: CalendarEventController) : (Short) -> String {

    override fun invoke(value: Short): String {

        require(value.toInt() != 0 && value > -366 && value <= 366) {
            "invalid day of the year: $value"
        }

        return value.toString()
    }
}
