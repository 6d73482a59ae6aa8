package d5

import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.logging.Level

/**
 * Timeout that closes the wrapped socket when it fires and reports timeouts as
 * [SocketTimeoutException].
 */
internal class z_2(socket: Socket) : d_2() {
    private val l: Socket = socket

    override fun v(cause: IOException?): IOException {
        return SocketTimeoutException("timeout").apply {
            if (cause != null) initCause(cause)
        }
    }

    override fun z() {
        try {
            l.close()
        } catch (e: Exception) {
            q_2.a().log(Level.WARNING, "Failed to close timed out socket $l", e)
        } catch (e: AssertionError) {
            if (p_2.e(e)) {
                q_2.a().log(Level.WARNING, "Failed to close timed out socket $l", e)
            } else {
                throw e
            }
        }
    }
}
