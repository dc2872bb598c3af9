/*
 * Walks an integer progression from first toward last by step, and stops after returning last
 * itself.
 */
package app.ranges

import java.util.NoSuchElementException

internal class IntProgressionIterator(first: Int, last: Int, private val step: Int) : IntIterator() {
    private val finalElement: Int = last
    /**
     * If step points away from last, the iterator starts exhausted; for example, first 5, last 1
     * and step 1 yield nothing.
     */
    private var hasRemaining: Boolean = if (step > 0) first <= last else first >= last
    private var nextValue: Int = if (hasRemaining) first else last

    override fun hasNext(): Boolean = hasRemaining

    override fun nextInt(): Int {
        val value = nextValue
        // Ending depends on nextValue landing exactly on finalElement.
        if (value == finalElement) {
            if (!hasRemaining) throw NoSuchElementException()
            hasRemaining = false
        } else {
            nextValue += step
        }
        return value
    }
}
