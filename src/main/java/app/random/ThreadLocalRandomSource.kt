/*
 * Implements RandomBase by fetching ThreadLocalRandom.current() on each call, so each thread draws
 * from its own generator and no state is shared.
 */
package app.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import app.rng.RandomBase

class ThreadLocalRandomSource : RandomBase() {
    override val random: Random
        get() = ThreadLocalRandom.current()

    override fun nextDouble(maxValue: Double): Double {
        return ThreadLocalRandom.current().nextDouble(maxValue)
    }

    /**
     * Left is inclusive and right exclusive, so nextInt(1, 7) yields 1 to 6; left >= right throws
     * IllegalArgumentException.
     */
    override fun nextInt(left: Int, right: Int): Int {
        return ThreadLocalRandom.current().nextInt(left, right)
    }

    override fun nextLong(maxValue: Long): Long {
        return ThreadLocalRandom.current().nextLong(maxValue)
    }

    override fun nextLong(long: Long, anotherLong: Long): Long {
        return ThreadLocalRandom.current().nextLong(long, anotherLong)
    }
}
