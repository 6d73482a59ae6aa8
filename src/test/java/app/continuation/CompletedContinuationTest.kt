/*
 * Checks that invokeHandlers runs cancelHandler before onCancellation and passes both the same
 * cause. It also checks that a state built with onCancellation alone still runs it.
 */
package app.continuation

import org.junit.Assert.assertEquals
import org.junit.Test

class CompletedContinuationTest {
    @Test
    fun invokeHandlersCallsCancelHandlerThenOnCancellation() {
        val calls = mutableListOf<String>()
        val cause = RuntimeException("cancelled")
        val state = CompletedContinuation(
            result = null,
            cancelHandler = { calls += "handler:${it?.message}" },
            onCancellation = { calls += "onCancellation:${it.message}" }
        )
        state.invokeHandlers(CancellableContinuationImpl<Unit>(), cause)
        CompletedContinuation(result = null, onCancellation = { calls += "only" })
            .invokeHandlers(CancellableContinuationImpl<Unit>(), cause)
        // The order of the recorded strings proves the call order across both states.
        assertEquals(listOf("handler:cancelled", "onCancellation:cancelled", "only"), calls)
    }
}
