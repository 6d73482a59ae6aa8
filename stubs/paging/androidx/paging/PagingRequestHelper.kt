// Stands in for androidx.paging.PagingRequestHelper, a helper that the paging samples carry as
// source and no Maven artifact ships. Written from this app's callers (MhBoundaryCallback,
// app/adapter/PagingStatus.kt): one request per type at a time, failed requests kept for
// retryAllFailed, and a status report to listeners on every change.
package androidx.paging

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

class PagingRequestHelper(private val retryService: Executor) {

    enum class RequestType { INITIAL, BEFORE, AFTER }

    fun interface Request {
        fun run(callback: Callback)

        /** Reports the end of one request; only the first report counts. */
        class Callback internal constructor(
            private val helper: PagingRequestHelper,
            private val type: RequestType,
            private val request: Request
        ) {
            private val reported = AtomicBoolean()

            fun recordSuccess() {
                if (reported.compareAndSet(false, true)) helper.finish(type, request, null)
            }

            fun recordFailure(error: Throwable) {
                if (reported.compareAndSet(false, true)) helper.finish(type, request, error)
            }
        }
    }

    class StatusReport internal constructor(
        private val running: Set<RequestType>,
        private val errors: Map<RequestType, Throwable>
    ) {
        fun hasRunning() = running.isNotEmpty()
        fun hasError() = errors.isNotEmpty()
        fun getErrorFor(type: RequestType): Throwable? = errors[type]
    }

    fun interface Listener {
        fun onStatusChange(report: StatusReport)
    }

    private val running = HashSet<RequestType>()
    private val failed = HashMap<RequestType, Pair<Request, Throwable>>()
    private val listeners = CopyOnWriteArrayList<Listener>()

    fun addListener(listener: Listener) = listeners.add(listener)

    /** Runs the request unless one of the same type is running; returns whether it ran. */
    fun runIfNotRunning(type: RequestType, request: Request): Boolean {
        val report = synchronized(this) {
            if (!running.add(type)) return false
            failed.remove(type)
            report()
        }
        listeners.forEach { it.onStatusChange(report) }
        request.run(Request.Callback(this, type, request))
        return true
    }

    /** Runs every failed request again on the retry executor; returns whether there was one. */
    fun retryAllFailed(): Boolean {
        val retries = synchronized(this) { failed.map { it.key to it.value.first }.also { failed.clear() } }
        retries.forEach { (type, request) -> retryService.execute { runIfNotRunning(type, request) } }
        return retries.isNotEmpty()
    }

    private fun finish(type: RequestType, request: Request, error: Throwable?) {
        val report = synchronized(this) {
            running.remove(type)
            if (error != null) failed[type] = request to error
            report()
        }
        listeners.forEach { it.onStatusChange(report) }
    }

    private fun report() = StatusReport(running.toSet(), failed.mapValues { it.value.second })
}
