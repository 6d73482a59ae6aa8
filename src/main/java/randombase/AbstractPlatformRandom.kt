package randombase

import kotlin.random.Random

/**
 * A Kotlin [Random] whose bits come from the java.util.Random that [randomImpl] returns.
 */
abstract class AbstractPlatformRandom : Random() {
    abstract fun randomImpl(): java.util.Random

    override fun nextBits(bitCount: Int): Int =
        (randomImpl().nextInt() ushr (32 - bitCount)) and (-bitCount shr 31)
}
