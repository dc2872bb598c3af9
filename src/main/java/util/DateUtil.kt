package util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Dates as "yyyy-MM-dd" text in the default time zone, the pattern the launch tracker stores.
 */
object DateUtil {
    /**
     * A new formatter on each call, since SimpleDateFormat is not thread-safe.
     */
    private fun format() = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)

    fun getDateString(date: Date): String = format().format(date)

    // Null when the text is not such a date.
    fun parseDate(text: String): Date? = try {
        // Parsing is lenient and reads only the start of the text, so month 13 rolls into the next
        // year and trailing text is ignored.
        format().parse(text)
    } catch (e: ParseException) {
        null
    }

    // Whole days from start to end, truncated.
    fun daysBetween(start: Date, end: Date): Int = TimeZone.getDefault().let { tz ->
        TimeUnit.MILLISECONDS.toDays((end.time + tz.getOffset(end.time)) - (start.time + tz.getOffset(start.time))).toInt()
    }
}
