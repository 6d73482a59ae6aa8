/*
 * Loads the GB site's categories, today's index, an article and a search page from the local
 * PortalServer stub through new NewsApi2 and SearchApi clients, and checks the ids and titles
 * expected from the stub.
 */
package app.network

import android.os.Looper
import androidx.lifecycle.LiveData
import app.media.DateUtils
import app.search.LanguageConfig
import app.search.SearchCategories
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.PortalServer
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class PortalNetworkTest {
    @Before
    fun startPortal() = PortalServer.start()

    /**
     * observeForever starts the call, and the loop idles the main looper for up to 20 seconds;
     * anything other than an ApiSuccessResponse throws, with the result in the message.
     */
    private fun <T> LiveData<ApiResponse<T>>.load(): T {
        var result: ApiResponse<T>? = null
        observeForever { result = it }
        val deadline = System.currentTimeMillis() + 20_000
        while (result == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return (result as? ApiSuccessResponse<T>)?.body ?: throw AssertionError("$result")
    }

    @Test
    fun categoriesTodayIndexArticleAndSearchPageComeFromThePortal() {
        val site = LanguageConfig.getSiteForLanguage(LanguageConfig.Language.LANGUAGE_GB)
        val api = NewsApi2.create()

        val categories = api.getCategories(site.url + site.categoriesPath).load().categories!!
        assertEquals(listOf("jinriwenzhang", "217", "72", "74", "redianzhuanti"), categories.map { it.categoryId })

        // The index path is built for the current date, so this step relies on the stub answering
        // for whatever day the test runs.
        val today = api.getTodayNews(site.url + DateUtils.buildArticleUrl(Date(), site.name)).load()
        // Separator entries are skipped to reach the first real article.
        val first = today.articles!!.first { !it.isSeparator }
        assertEquals("gb-1001", first.id)

        val detail = api.getDetailArticle(site.url + first.articleUrl).load()
        assertEquals(first.articleName, detail.articleName)
        assertEquals(listOf("1004", "1007"), detail.relatedArticles!!.map { it.articleId })
        assertTrue(detail.eTag.isNotEmpty())

        val query = SearchCategories.AdvancedSearchQuery(keywords = "开幕").toQueryString(false)
        // Search uses Retrofit's synchronous execute rather than LiveData, so no looper pumping is
        // needed.
        val page = SearchApi.create().search(site.searchUrl + query).execute().body()!!
        assertEquals(listOf(first.articleName, "儿童绘画展览开幕"), page.spResultsListing.map { it.spTitle })
    }
}
