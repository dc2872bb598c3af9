/*
 * Defines an inclusive range over comparable values, with membership and emptiness derived from
 * its bounds.
 */
package app.ranges

interface ClosedRange<T : Comparable<T>> {
    val start: T

    val endInclusive: T

    fun contains(value: T): Boolean {
        return value >= start && value <= endInclusive
    }

    fun isEmpty(): Boolean {
        return start > endInclusive
    }
}
