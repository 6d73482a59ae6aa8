package app.media

import java.util.concurrent.TimeUnit
import r4.c_2
import r4.f0_2
import r4.k_2
import r4.u_2
import r4.x_2

object HttpClientFactory {
    // Default values (30 seconds) used when callers do not pass explicit timeouts.
    fun buildClient(
        connectTimeout: Long = 30, readTimeout: Long = 30, writeTimeout: Long = 30,
        timeUnit: TimeUnit = TimeUnit.SECONDS,
        cache: c_2? = null,
        interceptors: List<u_2>? = null
    ): x_2.b_2 {
        // The first connection spec is limited to TLS 1.2, 1.1 and 1.0; k_2.i is offered as a second spec.
        val modernSpec = k_2.a_2(k_2.h)
            .g(f0_2.TLS_1_2, f0_2.TLS_1_1, f0_2.TLS_1_0)
            .a().b()

        val builder = x_2().u()
            .d(connectTimeout, timeUnit)
            .i(readTimeout, timeUnit)
            .h(writeTimeout, timeUnit)
            .f(true)
            .g(true)
            .e(listOf(modernSpec, k_2.i))

        if (cache != null) builder.c(cache)
        interceptors?.forEach { builder.a(it) }
        return builder
    }
}
