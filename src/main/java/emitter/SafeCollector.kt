package emitter

import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.CoroutineContext

/**
 * Passes values on to [collector] while the collection runs, and only from the coroutine that
 * collects (its Job); after [releaseIntercepted] it takes no more values.
 */
class SafeCollector<T>(
    private val collector: FlowCollector<T>,
    private val collectContext: CoroutineContext
) : FlowCollector<T> {
    private var released = false

    override suspend fun emit(value: T) {
        check(!released) { "Flow emitted a value after its collection ended" }
        check(currentCoroutineContext()[Job] === collectContext[Job]) {
            "Flow invariant is violated: emission from another coroutine"
        }
        collector.emit(value)
    }

    fun releaseIntercepted() {
        released = true
    }
}
