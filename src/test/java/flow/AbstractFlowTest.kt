/*
 * Collects an AbstractFlow whose collectSafely emits 1 and 2 and keeps its collector. Emitting
 * through the kept collector after collection has ended must throw IllegalStateException.
 */
package flow

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AbstractFlowTest {
    @Test
    fun collectRunsCollectSafelyAndReleasesTheCollector() = runBlocking {
        var leaked: FlowCollector<Int>? = null
        val flow = object : AbstractFlow<Int>() {
            override suspend fun collectSafely(collector: FlowCollector<Int>) {
                collector.emit(1)
                collector.emit(2)
                leaked = collector
            }
        }
        assertEquals(listOf(1, 2), flow.toList())
        // runCatching turns the late emit's exception into a Result so its type can be asserted.
        val late = runCatching { leaked!!.emit(3) }
        assertTrue(late.exceptionOrNull() is IllegalStateException)
    }
}
