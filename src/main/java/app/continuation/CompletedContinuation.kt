/*
 * Holds a continuation's resume result together with its cancel callbacks and cancel cause.
 * invokeHandlers passes a cancellation cause to whichever callbacks are set, through the given
 * continuation.
 */
package app.continuation

internal data class CompletedContinuation(
    @JvmField val result: Any?,
    @JvmField val cancelHandler: CancelHandler? = null,
    @JvmField val onCancellation: ((Throwable) -> Unit)? = null,
    @JvmField val idempotentResume: Any? = null,
    @JvmField val cancelCause: Throwable? = null
) {
    val hasCancelCause: Boolean get() = cancelCause != null

    /**
     * The cancel handler runs before onCancellation, and a null callback is skipped.
     */
    public fun invokeHandlers(cont: CancellableContinuationImpl<*>, cause: Throwable) {
        cancelHandler?.let { cont.callCancelHandler(it, cause) }
        onCancellation?.let { cont.callOnCancellation(it, cause) }
    }

    override fun toString(): String =
        "CompletedContinuation(result=$result, cancelHandler=$cancelHandler, onCancellation=$onCancellation, " +
            "idempotentResume=$idempotentResume, cancelCause=$cancelCause)"
}
