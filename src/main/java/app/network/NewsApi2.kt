/*
 * Process-wide Retrofit client for the same host as NewsApi. Its methods return LiveData of
 * ApiResponse instead of Calls. getInstance builds one instance lazily under double-checked
 * locking. create adds logging, ETagInterceptor and a 3 MiB cache, parses XML with TikXml and lets
 * LiveDataCallAdapterFactory turn each call into LiveData, so results arrive already sorted into
 * success, empty or error.
 */
package app.network

import androidx.lifecycle.LiveData
import app.adapter.LiveDataCallAdapterFactory
import app.media.AppLogger
import app.media.HttpClientFactory
import converter.TikXmlConverterFactory
import okhttp3.Cache
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.logging.HttpLoggingInterceptor
import org.elmeno.elmeno.MyApp
import org.elmeno.elmeno.vo.news.Categories
import org.elmeno.elmeno.vo.news.CategoryOfHot
import org.elmeno.elmeno.vo.news.CategoryOfOthers
import org.elmeno.elmeno.vo.news.CategoryOfTodayNews
import org.elmeno.elmeno.vo.news.DetailArticle
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url

interface NewsApi2 {

    @GET
    fun getTodayNews(@Url url: String): LiveData<ApiResponse<CategoryOfTodayNews>>

    @GET
    fun getDetailArticle(@Url url: String): LiveData<ApiResponse<DetailArticle>>

    @GET
    fun getCategories(@Url url: String): LiveData<ApiResponse<Categories>>

    @GET
    fun getHotCategory(@Url url: String): LiveData<ApiResponse<CategoryOfHot>>

    @GET
    fun getOtherCategories(@Url url: String): LiveData<ApiResponse<CategoryOfOthers>>

    companion object  {
        @Volatile
        private  var instance :NewsApi2? = null

        // The volatile field is read once outside the lock and again inside it, so only the first
        // caller pays for synchronization and at most one client is created.
        fun getInstance() :NewsApi2 {
            return instance ?: synchronized(this) {
                instance ?: create().also {
                    instance = it
                }
            }
        }

        fun create(): NewsApi2 {
            val baseUrl = "http://app.news-portal.example".toHttpUrlOrNull() ?: throw IllegalArgumentException(
                "NewsApi: BaseUrl is error, baseUrl = ${"http://app.news-portal.example"}\n"
            )

            val interceptor = HttpLoggingInterceptor { message ->
                AppLogger.log("API", message)
            }.setLevel(HttpLoggingInterceptor.Level.BODY)

            val okHttpClient = HttpClientFactory
                .buildClient(
                    cache = Cache(MyApp.appContext.cacheDir, 3 * 1024 * 1024.toLong()),
                    networkInterceptors = listOf(interceptor, ETagInterceptor())
                ).build()

            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(TikXmlConverterFactory.createDefault())
                .addCallAdapterFactory(LiveDataCallAdapterFactory())
                .build()
                .create(NewsApi2::class.java)

        }
    }

}
