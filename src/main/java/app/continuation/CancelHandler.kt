package app.continuation

/** Called when the continuation it belongs to is cancelled. */
fun interface CancelHandler {
    fun invoke(cause: Throwable?)
}
