package random

import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlin.concurrent.thread

// Robolectric's runner: kotlin.random reads android.os.Build, which is on the test class path.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PlatformThreadLocalRandomTest {
    @Test
    fun eachThreadDrawsFromItsOwnGenerator() {
        val source = PlatformThreadLocalRandom()
        val draws = List(2) { mutableListOf<Int>() }
        draws.map { list -> thread { repeat(4) { list += source.nextInt() } } }.forEach { it.join() }
        assertNotEquals(draws[0], draws[1])
    }
}
