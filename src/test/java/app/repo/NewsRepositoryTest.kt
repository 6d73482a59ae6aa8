/*
 * Exercises NewsRepository under Robolectric against PortalServer, which each test starts before
 * it runs. Categories load from the network and are stored; a second load shows the stored list at
 * once while an If-None-Match request comes back 304. A b5 day list and one of its articles are
 * loaded and stored, and two gb articles are saved, one bookmarked, then listed and counted.
 * Results are read through valuesUntil, so the main looper runs while the repository works.
 */
package app.repo

import app.adapter.LiveDataCallAdapterFactory
import app.article.cache.TodayNewsCategoryEntity
import app.media.DateUtils
import app.media.HttpClientFactory
import app.model.ResourceStatus
import app.network.ETagInterceptor
import app.network.NewsApi
import app.network.NewsApi2
import app.search.LanguageConfig
import app.threading.MainExecutors
import converter.TikXmlConverterFactory
import kotlinx.coroutines.runBlocking
import okhttp3.Cache
import okhttp3.Interceptor
import org.elmeno.elmeno.MyApp
import org.elmeno.elmeno.db.NewsDb
import org.elmeno.elmeno.ui.news.QueryArticle
import org.elmeno.elmeno.ui.news.QueryCategory
import org.elmeno.elmeno.vo.news.Article
import org.elmeno.elmeno.vo.news.Category
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import stubs.PortalServer
import java.io.File
import java.util.Date
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class NewsRepositoryTest {
    private val gb = LanguageConfig.getSiteForLanguage(LanguageConfig.Language.LANGUAGE_GB)
    /**
     * Holds the status code of every network response the recorder sees, in order; the category
     * test uses it to prove the second load was revalidated.
     */
    private val answers = mutableListOf<Int>()
    /**
     * Lazy, so the repository is built on first use inside a test body, after startPortal has run.
     */
    private val repo by lazy { NewsRepository(NewsDb.buildDatabase(true), newsApi2(), NewsApi.create()) }

    @Before
    fun startPortal() = PortalServer.start()

    /**
     * NewsApi2 as NewsApi2.create() builds it, with the server's answers recorded and marked
     * no-cache, so that a second load asks the server again (If-None-Match) at once instead of
     * when the cached copy has aged.
     */
    private fun newsApi2(): NewsApi2 {
        // Listed before ETagInterceptor among the network interceptors, so it sees the response
        // ETagInterceptor returns. The no-cache header it adds is what OkHttp's cache stores,
        // which forces revalidation on the next use.
        val recorder = Interceptor { chain ->
            chain.proceed(chain.request()).also { answers += it.code }.newBuilder().header("Cache-Control", "no-cache").build()
        }
        // 1 shl 20 is 1,048,576 bytes, a 1 MiB HTTP cache in the app's cache directory.
        val client = HttpClientFactory.buildClient(
            cache = Cache(File(MyApp.appContext.cacheDir, "http"), 1 shl 20),
            networkInterceptors = listOf(recorder, ETagInterceptor())
        ).build()
        return Retrofit.Builder().baseUrl("http://app.news-portal.example").client(client)
            .addConverterFactory(TikXmlConverterFactory.createDefault())
            .addCallAdapterFactory(LiveDataCallAdapterFactory()).build().create(NewsApi2::class.java)
    }

    @Test
    fun categoriesAreStoredAndServedFromTheDatabaseOnTheNextLoad() {
        // The first SUCCESS resource carries a categoryList of ids in the server's order.
        val ids = repo.loadCategories(gb).valuesUntil { it.status == ResourceStatus.SUCCESS }.last().data!!.categoryList!!
        assertEquals(listOf("jinriwenzhang", "217", "72", "74", "redianzhuanti"), ids)
        // Skips empty emissions until the stored rows arrive; their ids must come back in the same
        // order.
        val categories = repo.getCategoriesLive("gb", ids).valuesUntil { it.isNotEmpty() }.last()
        assertEquals(ids, categories.map { it.categoryId })

        // The next load shows the stored list while it asks; the server answers 304 and the list stays.
        val next = repo.loadCategories(gb).valuesUntil { it.status == ResourceStatus.SUCCESS }
        // The first emission with data must still be LOADING, showing the stored list appears
        // before the network answers.
        assertEquals(ResourceStatus.LOADING to ids, next.first { it.data != null }.let { it.status to it.data!!.categoryList })
        assertEquals(ids, next.last().data!!.categoryList)
        // One 200 from the first load and one 304 from the revalidation; any extra request would
        // add a third entry.
        assertEquals(listOf(200, 304), answers)
    }

    @Test
    fun todayNewsOfADateAndAnArticleComeFromTheirLanguagesSiteAndAreStored() {
        val b5 = LanguageConfig.getSiteForLanguage(LanguageConfig.Language.LANGUAGE_B5)
        val day = Date()
        // The key is built from the b5 site and today's date in chineseDateFormat, so the query
        // names the day entry for that site and date.
        val key = TodayNewsCategoryEntity("b5", DateUtils.formatDate(day, DateUtils.chineseDateFormat), null, null).key
        val category = Category("b5", "jinriwenzhang", "", DateUtils.buildArticleUrl(day, "b5"), null, "1")
        val today = repo.loadTodayNewsCategory(QueryCategory(b5, category, key))
            .valuesUntil { it.status == ResourceStatus.SUCCESS && it.data != null }.last().data!!
        // Day-list ids are stored with their site prefix, e.g. "s217" is looked up as "b5-s217".
        val ids = today.articleList!!.map { "b5-$it" }
        assertEquals(listOf("b5-s217", "b5-1001"), ids.take(2))
        val articles = repo.getArticlesByIds(ids).valuesUntil { it.isNotEmpty() }.last()
        assertEquals(ids, articles.map { it.id })
        // Opens articles[1], the second stored article; its detail must come from the b5 site with
        // the expected name.
        val detail = repo.loadArticleDetail(QueryArticle(b5, articles[1]))
            .valuesUntil { it.status == ResourceStatus.SUCCESS && it.data != null }.last().data!!
        assertEquals("b5" to "春季花展在城中公園開幕", articles[1].language to detail.articleName)
    }

    @Test
    fun aBookmarkIsStoredAndListed() {
        val articles = listOf("1001", "1002").map {
            Article(it, "gb", "name $it", null, null, "/$it.xml", null, null, null, false, false, "2024年03月05日")
        }
        // saveArticlesForOldBookmarks suspends; runBlocking waits until both gb articles are
        // written, so "gb-1002" exists before it is flagged.
        runBlocking { repo.saveArticlesForOldBookmarks(articles) }
        repo.updateBookmarkFlagAsync("gb-1002", true, "2024-03-06")
        // The latch is counted down by a task on MainExecutors.serialExecutor; awaiting it blocks
        // until the executor reaches that task, giving the asynchronous bookmark update time to
        // finish before the checks.
        CountDownLatch(1).also { done -> MainExecutors.serialExecutor.execute { done.countDown() } }.await()

        // Only gb-1002 was flagged, so both the list and the count hold exactly one bookmark.
        assertEquals(listOf("gb-1002"), repo.loadBookmarksBlocking().map { it.id })
        assertEquals(1, runBlocking { repo.getNumOfAllBookmarks() })
    }
}
