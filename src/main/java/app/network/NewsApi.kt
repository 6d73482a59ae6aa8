/*
 * Process-wide Retrofit client for news XML, returning plain Calls. getInstance lazily builds a
 * single instance using double-checked locking on the companion. create sets up a 3 MiB disk
 * cache, logging and ETagInterceptor, and parses bodies with the TikXml converter. The ETag and
 * LastModified elements that the interceptor adds therefore reach the converter inside each
 * document.
 */
package app.network

import app.media.AppLogger
import app.media.HttpClientFactory
import converter.TikXmlConverterFactory
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Cache
import okhttp3.logging.HttpLoggingInterceptor
import org.elmeno.elmeno.MyApp
import org.elmeno.elmeno.vo.news.CategoryOfTodayNews
import org.elmeno.elmeno.vo.news.DetailArticle
import org.elmeno.elmeno.vo.radio.RadioArticle
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url
import java.io.File

interface NewsApi {

    @GET
    fun getTodayNews(@Url url: String): Call<CategoryOfTodayNews>

    @GET
    fun getDetailArticle(@Url url: String): Call<DetailArticle>

    @GET
    fun getRadioArticle(@Url url: String): Call<RadioArticle>

    companion object  {
        // Volatile makes a published instance visible to other threads without taking the lock on
        // the fast path.
        @Volatile
        private  var instance :NewsApi? = null

        fun getInstance() :NewsApi {
            // The second null check inside the lock stops two threads that both saw null from each
            // building a client.
            return instance ?: synchronized(this) {
                instance ?: create().also {
                    instance = it
                }
            }
        }

        fun create(): NewsApi {
            val baseUrl = "http://app.news-portal.example".toHttpUrlOrNull() ?: throw IllegalArgumentException(
                "NewsApi: BaseUrl is error, baseUrl = ${"http://app.news-portal.example"}\n"
            )

            val interceptor = HttpLoggingInterceptor { message ->
                AppLogger.log("PROCESS[API]: ", message)
            }.setLevel(HttpLoggingInterceptor.Level.BODY)

            // The cache limit is 3 * 1024 * 1024 = 3,145,728 bytes.
            val okHttpClient = HttpClientFactory
                .buildClient(
                    // A folder of its own: NewsApi2's cache lies in cacheDir itself.
                    cache = Cache(File(MyApp.appContext.cacheDir, "news_api"), 3 *1024*1024.toLong()),
                    networkInterceptors = listOf(interceptor, ETagInterceptor())
                ).build()

            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(TikXmlConverterFactory.createDefault())
                .build()
                .create(NewsApi::class.java)

        }
    }

}
