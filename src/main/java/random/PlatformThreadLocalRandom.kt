/*
 * Returns the calling thread's ThreadLocalRandom from randomImpl, so each thread gets its own
 * generator.
 */
package random

import randombase.AbstractPlatformRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class PlatformThreadLocalRandom : AbstractPlatformRandom() {
    override fun randomImpl(): Random = ThreadLocalRandom.current()
}
