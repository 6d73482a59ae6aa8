/*
 * Process-wide Retrofit client for the search host, returning SearchResponse through a plain Call.
 * getInstance builds it once under double-checked locking, with a volatile field read before and
 * inside the lock. create attaches only a logging interceptor, passes no cache and converts bodies
 * with ModelConverterFactory.
 */
package app.network

import converter.ModelConverterFactory
import app.media.AppLogger
import app.media.HttpClientFactory
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url
import model.SearchResponse
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.logging.HttpLoggingInterceptor

interface SearchApi {

    @GET
    fun search(@Url url: String): Call<SearchResponse>

    companion object  {
        @Volatile
        private  var instance :SearchApi? = null

        fun getInstance() :SearchApi {
            return instance ?: synchronized(this) {
                instance ?: create().also {
                    instance = it
                }
            }
        }

        // toHttpUrlOrNull gives null only for an unparsable URL, which create turns into an
        // IllegalArgumentException.
        fun create(): SearchApi {
            val baseUrl = "http://search.news-portal.example".toHttpUrlOrNull() ?: throw IllegalArgumentException(
                "SearchApi: BaseUrl is error, baseUrl = ${"http://search.news-portal.example"}\n"
            )

            val interceptor = HttpLoggingInterceptor { message ->
                AppLogger.log("API", message)
            }.setLevel(HttpLoggingInterceptor.Level.BODY)

            // Unlike the news clients, no cache argument is passed here.
            val okHttpClient = HttpClientFactory
                .buildClient(networkInterceptors = listOf(interceptor))
                .build()

            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(ModelConverterFactory.create())
                .build()
                .create(SearchApi::class.java)

        }
    }

}
