/*
 * Builds a Retrofit client for ranged, streamed file downloads. create wires a logging interceptor
 * and a DownloadInterceptor bound to one database, URL and target path, so each client built here
 * serves a single download. The caller passes the Range header and the full URL on each call, and
 * the interceptor chain saves the body to the file.
 */
package app.network

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import org.elmeno.elmeno.db.DownloadDb
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Streaming
import retrofit2.http.Url
import app.media.AppLogger
import app.media.HttpClientFactory

interface DownloadApi {
    /**
     * Streaming keeps Retrofit from reading the whole body into memory, so it can be copied to the
     * file as it arrives.
     */
    @Streaming
    @GET
    fun downloadRange(
        @Header("Range") range: String,
        @Url url: String
    ): Call<ResponseBody>

    companion object  {
        fun create(db: DownloadDb, url: String, filePath: String): DownloadApi {
            // Each call passes its own URL through @Url, which Retrofit resolves against this
            // base.
            val baseUrl = "http://www.news-portal.example".toHttpUrlOrNull() ?: throw IllegalArgumentException(
                "DownloadApi: BaseUrl is error, baseUrl = ${"http://www.news-portal.example"}\n"
            )

            val interceptor = HttpLoggingInterceptor { message ->
                AppLogger.log("API", message)
            }.setLevel(HttpLoggingInterceptor.Level.BODY)

            // The logger runs before DownloadInterceptor, so it logs the request without the
            // headers that interceptor adds, and the response before its body is wrapped.
            val okHttpClient = HttpClientFactory
                .buildClient(
                    readTimeout = 10,
                    writeTimeout = 10,
                    connectTimeout = 10,
                    networkInterceptors = listOf(interceptor, DownloadInterceptor(db, url, filePath))
                ).build()

            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .build()
                .create(DownloadApi::class.java)

        }
    }
}
