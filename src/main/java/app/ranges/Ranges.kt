/*
 * Provides small Int and Long helpers for building ranges, comparing and clamping.
 */
package app.ranges

/**
 * to - 1 would overflow at Int.MIN_VALUE, so that case returns the empty range; for example,
 * until(0, 3) gives 0..2.
 */
internal fun until(from: Int, to: Int) : IntRange = if (to <= Int.MIN_VALUE) IntRange.empty() else IntRange(from, to - 1)

internal fun maxOf(a : Int, b : Int) : Int = if (a < b) b else a

internal fun maxOf(a : Long, b : Long) : Long = if (a < b) b else a

internal fun minOf(a : Int, b : Int) : Int = if (a > b) b else a

internal fun minOf(a : Long, b : Long) : Long = if (a > b) b else a

/**
 * For example, 12.coerceIn(0, 10) gives 10, and an inverted bound pair throws.
 */
internal fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}

/**
 * Counts down with step -1; for example, 5 downTo 3 yields 5, 4, 3.
 */
internal infix fun Int.downTo(to: Int): IntProgression = IntProgression.fromClosedRange(this, to, -1)
