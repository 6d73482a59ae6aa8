package app.media

import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.TlsVersion

object HttpClientFactory {
    // Default values (30 seconds) used when callers do not pass explicit timeouts.
    fun buildClient(
        connectTimeout: Long = 30, readTimeout: Long = 30, writeTimeout: Long = 30,
        timeUnit: TimeUnit = TimeUnit.SECONDS,
        cache: Cache? = null,
        networkInterceptors: List<Interceptor>? = null
    ): OkHttpClient.Builder {
        // The first connection spec is limited to TLS 1.2, 1.1 and 1.0; plain http is offered as a second spec.
        val modernSpec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
            .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0)
            .allEnabledCipherSuites().build()

        val builder = OkHttpClient().newBuilder()
            .connectTimeout(connectTimeout, timeUnit)
            .readTimeout(readTimeout, timeUnit)
            .writeTimeout(writeTimeout, timeUnit)
            .followRedirects(true)
            .followSslRedirects(true)
            .connectionSpecs(listOf(modernSpec, ConnectionSpec.CLEARTEXT))

        if (cache != null) builder.cache(cache)
        networkInterceptors?.forEach { builder.addNetworkInterceptor(it) }
        return builder
    }
}
