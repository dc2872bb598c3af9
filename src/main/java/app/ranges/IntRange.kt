/*
 * Represents an inclusive Int range with step 1, and exposes the progression's first and last as
 * the ClosedRange bounds. All empty ranges compare equal.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ranges

public class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1), ClosedRange<Int> {

    override val start: Int get() = first

    override val endInclusive: Int get() = last

    override fun isEmpty(): Boolean = first > last

    override fun equals(other: Any?): Boolean =
        other is IntRange && (isEmpty() && other.isEmpty() || first == other.first && last == other.last)

    /**
     * Empty ranges all hash to -1; otherwise, for example, 2..5 hashes to 31 * 2 + 5 = 67.
     */
    override fun hashCode(): Int =
        if (isEmpty()) -1 else (31 * first + last)

    override fun toString(): String = "$first..$last"

    companion object {
        public fun empty(): IntRange = EMPTY

        /**
         * The shared empty instance is 1..0, because its start exceeds its end.
         */
        private val EMPTY = IntRange(1, 0)
    }
}
