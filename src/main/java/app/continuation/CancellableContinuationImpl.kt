package app.continuation

/** Runs the cancellation callbacks of a completed continuation. */
open class CancellableContinuationImpl<in T> {
    fun callCancelHandler(handler: CancelHandler, cause: Throwable?) = handler.invoke(cause)

    fun callOnCancellation(onCancellation: (cause: Throwable) -> Unit, cause: Throwable) = onCancellation(cause)
}
