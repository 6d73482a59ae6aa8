package random

import randombase.BaseRandomSource
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadRandomSource : BaseRandomSource() {
    /**
     * Each call returns the calling thread's own generator, so threads never share one.
     */
    override fun randomImpl(): Random = ThreadLocalRandom.current()
}
