package app.continuation

import org.junit.Assert.assertEquals
import org.junit.Test

class CompletedStateTest {
    @Test
    fun invokeHandlersCallsCancelHandlerThenOnCancellation() {
        val calls = mutableListOf<String>()
        val cause = RuntimeException("cancelled")
        val state = CompletedState(
            result = null,
            cancelHandler = { calls += "handler:${it?.message}" },
            onCancellation = { calls += "onCancellation:${it.message}" }
        )
        state.invokeHandlers(CancellableContinuation<Unit>(), cause)
        CompletedState(result = null, onCancellation = { calls += "only" })
            .invokeHandlers(CancellableContinuation<Unit>(), cause)
        assertEquals(listOf("handler:cancelled", "onCancellation:cancelled", "only"), calls)
    }
}
