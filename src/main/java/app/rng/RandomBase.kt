package app.rng

import kotlin.random.Random

/**
 * Base of the platform random sources: a kotlin Random that draws its bits from a java.util.Random.
 */
abstract class RandomBase : Random() {
    /**
     * nextBits draws from this. A shift by 32 is no shift on the JVM, so bitCount 0 needs the
     * mask.
     */
    abstract val random: java.util.Random

    /** The upper bitCount bits of one int from [random]; zero when bitCount is 0. */
    override fun nextBits(bitCount: Int): Int =
        random.nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)
}
