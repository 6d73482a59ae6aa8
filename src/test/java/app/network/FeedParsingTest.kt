/*
 * Serves XML feeds from a MockWebServer and loads them through NewsApi2. Each test checks the
 * parsed model and the eTag and lastModified taken from the response headers. serve queues one
 * response and returns a fresh URL for it, and await observes the LiveData and pumps the main
 * looper until a result arrives. body then requires an ApiSuccessResponse. Two tests call the
 * TikXml converter directly, and one checks the error and empty responses.
 */
package app.network

import android.os.Looper
import androidx.lifecycle.LiveData
import converter.TikXmlConverterFactory
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import okio.GzipSink
import okio.buffer
import org.elmeno.elmeno.vo.news.Categories
import org.elmeno.elmeno.vo.news.CategoryOfHot
import org.elmeno.elmeno.vo.news.CategoryOfOthers
import org.elmeno.elmeno.vo.news.CategoryOfTodayNews
import org.elmeno.elmeno.vo.news.DetailArticle
import org.elmeno.elmeno.vo.radio.RadioArticle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit

/** Each feed shape through NewsApi2's own client: ETagInterceptor, TikXml converter, LiveData adapter. */
@RunWith(RobolectricTestRunner::class)
class FeedParsingTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own server, and stop shuts
     * it down afterwards.
     */
    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    /**
     * Builds a complete Article element; id fills both the Id attribute and the file name in
     * ArticleUrl.
     */
    private fun article(id: String, name: String) =
        "<Article Id=\"$id\"><Language>gb</Language><ArticleName>$name</ArticleName>" +
            "<ArticleUrl>/mmh/articles/2026/12/15/$id.xml</ArticleUrl><ArticleDate>2026-12-15</ArticleDate>" +
            "<IsFeatured>false</IsFeatured><IsSeparator>false</IsSeparator><DateString>2026-12-15 08:00:00</DateString></Article>"

    /**
     * Counter that gives each served feed its own path, so a response cached for one URL is not
     * reused for another.
     */
    private var feeds = 0

    private fun serve(xml: String, status: String = "200 OK"): String {
        // MockWebServer hands out queued responses in order whatever the path, so each serve must
        // be followed by exactly one request. Every response carries the same ETag and
        // Last-Modified so tests can find them in the models.
        server.enqueue(MockResponse().setStatus("HTTP/1.1 $status").setBody(xml)
            .setHeader("ETag", "\"e1\"").setHeader("Last-Modified", "Tue, 15 Dec 2026 08:00:00 GMT"))
        return server.url("/feed${++feeds}.xml").toString()
    }

    /**
     * observeForever activates the LiveData, which enqueues the call. The loop sleeps and idles
     * the main looper so the posted value is delivered. After 10 seconds it gives up, and result!!
     * then throws.
     */
    private fun <T> await(live: LiveData<ApiResponse<T>>): ApiResponse<T> {
        var result: ApiResponse<T>? = null
        live.observeForever { result = it }
        val deadline = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return result!!
    }

    /**
     * Any non-success response fails the test, with the response's toString as the message.
     */
    private fun <T> body(live: LiveData<ApiResponse<T>>): T =
        await(live).let { (it as? ApiSuccessResponse<T>)?.body ?: throw AssertionError(it.toString()) }

    @Test
    fun eachFeedShapeParsesWithItsCacheHeaders() {
        val api = NewsApi2.getInstance()
        val categoriesUrl = serve(
            "<Categories><Category><Id>yaowen</Id><CategoryName>News</CategoryName><CategoryUrl>/c/yaowen.xml</CategoryUrl></Category></Categories>")
        val categories: Categories = body(api.getCategories(categoriesUrl))
        assertEquals("yaowen", categories.categories!!.single().categoryId)
        assertEquals("\"e1\"", categories.eTag)
        // Fresh by its Last-Modified, the second load comes from OkHttp's cache, as stored by the interceptor.
        val again = body(api.getCategories(categoriesUrl))
        assertEquals("yaowen" to "\"e1\"", again.categories!!.single().categoryId to again.eTag)

        // The two articles come back in document order.
        val today: CategoryOfTodayNews = body(api.getTodayNews(serve(
            "<CategoryOfTodayNews><Language>gb</Language>${article("1", "A")}${article("2", "B")}</CategoryOfTodayNews>")))
        assertEquals(listOf("1", "2"), today.articles!!.map { it.articleId })
        // lastModified comes from the Last-Modified header that serve sets.
        assertEquals("Tue, 15 Dec 2026 08:00:00 GMT", today.lastModified)

        val others: CategoryOfOthers = body(api.getOtherCategories(serve(
            "<CategoryOfOthers Id=\"keji\"><Language>gb</Language><CatName>Tech</CatName>${article("3", "C")}</CategoryOfOthers>")))
        // catId comes from the Id attribute on the root element.
        assertEquals("keji", others.catId)
        assertEquals("C", others.articles!!.single().articleName)

        val hot: CategoryOfHot = body(api.getHotCategory(serve("<CategoryOfHot>${article("4", "D")}</CategoryOfHot>")))
        assertEquals("4", hot.articles!!.single().articleId)

        val detail: DetailArticle = body(api.getDetailArticle(serve(
            "<Article Id=\"5\"><Language>gb</Language><ArticleName>E</ArticleName><ArticleContent>&lt;p&gt;x&lt;/p&gt;</ArticleContent>" +
                "<DateString>2026-12-15</DateString><RelatedArticles>${article("6", "F")}</RelatedArticles></Article>")))
        assertEquals("E", detail.articleName)
        assertEquals(listOf("6"), detail.relatedArticles!!.map { it.articleId })
        assertEquals("\"e1\"", detail.eTag)
    }

    @Test
    fun aGzipEncodedFeedParsesWithItsCacheHeaders() {
        val xml = "<CategoryOfHot>${article("9", "G")}</CategoryOfHot>"
        // The body is gzip-compressed into the buffer by hand, so this test passes only if the
        // client inflates it before the converter parses it.
        server.enqueue(MockResponse().setBody(Buffer().also { GzipSink(it).buffer().use { gz -> gz.writeUtf8(xml) } })
            .setHeader("Content-Encoding", "gzip").setHeader("ETag", "\"e2\""))
        val hot: CategoryOfHot = body(NewsApi2.getInstance().getHotCategory(server.url("/hot.xml").toString()))
        assertEquals("9" to "\"e2\"", hot.articles!!.single().articleId to hot.eTag)
    }

    @Test
    fun radioArticleGivesItsAudioThroughTheConverter() {
        val xml = "<Article><Artcle Id=\"7\"><ArticleName>R</ArticleName><ArticleDate>2026-12-15</ArticleDate>" +
            "<ArticleMp3Url>/radio/7.mp3</ArticleMp3Url><ArticleContent>c</ArticleContent><Category>radio</Category>" +
            "<ArticleUrl>/radio/7.html</ArticleUrl><ArticleDuration>00:30</ArticleDuration></Artcle></Article>"
        // responseBodyConverter needs a Retrofit instance, and any base URL will do because no
        // request is made.
        val converter = TikXmlConverterFactory.createDefault()
            .responseBodyConverter(RadioArticle::class.java, emptyArray(), Retrofit.Builder().baseUrl("http://localhost/").build())!!
        val radio = converter.convert(xml.toResponseBody()) as RadioArticle
        assertEquals("/radio/7.mp3", radio.articleMp3Url)
    }

    @Test
    fun categoriesWithoutCacheElementsGetEmptyDefaults() {
        val converter = TikXmlConverterFactory.createDefault()
            .responseBodyConverter(Categories::class.java, emptyArray(), Retrofit.Builder().baseUrl("http://localhost/").build())!!
        val categories = converter.convert(
            "<Categories><Category><Id>yaowen</Id><CategoryName>News</CategoryName></Category></Categories>".toResponseBody()) as Categories
        // With no headers to read, eTag and lastModified default to empty strings.
        assertEquals(listOf("yaowen", "", ""), listOf(categories.categories!!.single().categoryId, categories.eTag, categories.lastModified))
    }

    @Test
    fun missingElementAndNotModifiedAreNoData() {
        val api = NewsApi2.getInstance()
        // An Article missing its name, URL and date makes parsing fail, which surfaces as
        // ApiErrorResponse.
        val broken = await(api.getHotCategory(serve("<CategoryOfHot><Article Id=\"8\"><Language>gb</Language></Article></CategoryOfHot>")))
        assertTrue(broken is ApiErrorResponse)
        // A 304 with an empty body becomes ApiEmptyResponse.
        val notModified = await(api.getHotCategory(serve("", status = "304 Not Modified")))
        assertTrue(notModified is ApiEmptyResponse)
    }
}
