/*
 * Pairs a job status with an optional message; success and running reuse one shared instance each,
 * while every error call builds a new one.
 */
package app.repo

import org.elmeno.elmeno.repo.JobStatus

/**
 * Status of a network request with an optional error message.
 */
class NetworkState private constructor(val status: JobStatus, val msg: String? = null) {
    companion object {
        private val successState = NetworkState(JobStatus.SUCCESS)
        private val runningState = NetworkState(JobStatus.RUNNING)

        /**
         * Two errors with the same message compare equal, since equality checks only status and
         * msg.
         */
        fun error(msg: String?) = NetworkState(JobStatus.FAILED, msg)

        fun success() = successState
        fun running() = runningState
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NetworkState) return false

        if (status != other.status) return false
        if (msg != other.msg) return false

        return true
    }

    override fun hashCode(): Int {
        var result = status.hashCode()
        // A null message hashes as 0, so two states with null messages and the same status get
        // equal hashes.
        result = 31 * result + (msg?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "NetworkState(status=$status, msg=$msg)"
    }
}
