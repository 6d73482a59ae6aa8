/*
 * Exercises SearchResponseConverter and ArticleHtmlParser with inline HTML under Robolectric. The
 * converter picks its parsing path from the page title: one title selects the Chinese search
 * layout, another the English one, and an unknown title gives null. The parser tests check the
 * install intent's data URI and the CSS, subtitle, link style and embed sizes written into detail
 * HTML.
 */
package app.media

import android.net.Uri
import app.article.cache.ArticleDetailEntity
import app.model.FileInfo
import app.model.GZippedData
import app.search.LanguageConfig
import converter.SearchResponseConverter
import model.SearchResponse
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ArticleHtmlParserTest {
    /**
     * The !! makes this helper only for pages whose title the converter is expected to recognize;
     * the unknown-title test calls the converter directly.
     */
    private fun convert(html: String): SearchResponse = SearchResponseConverter().convert(html.toResponseBody())!!

    @Test
    fun chineseSearchPageGivesItemsAndNextPageOnTheGbSearchSite() {
        val page = convert(
            "<html><head><title>\u6587\u7ae0\u68c0\u7d22-\u6cd5\u8f6e\u5927\u6cd5\u660e\u6167\u7f51</title></head><body>" +
                "<div id=\"sp_results_stats\">12 <!-- x --></div>" +
                "<div id=\"sp_results_listing\"><dl>" +
                "<dt class=\"sp_title\"><a href=\"http://www.newsportal.example/a/1.html\">T1</a></dt>" +
                "<dd class=\"sp_excerpt\">E1</dd><dd class=\"sp_meta\">c\uff1aC1|d\uff1a2024-01-02</dd></dl>" +
                "<dl><dd class=\"sp_excerpt\">no title</dd></dl><dl><dt class=\"sp_title\"></dt></dl></div>" +
                "<div id=\"sp_pagenav\"><span class=\"sp_currpage\">1</span>" +
                "<a class=\"sp_nextpage\" href=\"search.php?page=2\">n</a></div></body></html>"
        )
        // The stats text keeps its trailing space and drops the HTML comment after it.
        assertEquals("12 ", page.spResultsStats)
        // Of the three dl blocks, only the first yields an item; the block without a dt and the
        // one whose dt has no link are dropped.
        assertEquals(1, page.spResultsListing.size)
        val item = page.spResultsListing[0]
        // The meta text is split into its two labelled parts, the first giving spMetaGrade and the
        // second spMetaDate.
        assertEquals(listOf("T1", "http://www.newsportal.example/a/1.html", "E1", "2024-01-02", "C1"),
            listOf(item.spTitle, item.spUrl, item.spExcerpt, item.spMetaDate, item.spMetaGrade))
        assertEquals("1", page.spPageNav.spCurrPage)
        // The relative next-page href is resolved against the search site's cgi-bin path, not the
        // article host.
        assertEquals("http://search.newsportal.example/cgi-bin/search.php?page=2", page.spPageNav.spNextPage)
    }

    @Test
    fun englishSearchPageGivesItemsAndNextPageOnTheEnSearchSite() {
        val page = convert(
            "<html><head><title>FalunDafa - Elmeno.org</title></head><body>" +
                "<div class=\"search-results-text\">3 results</div><ul class=\"search-results-list\"><li>" +
                "<a href=\"https://en.newsportal.example/a/2.html\"><span class=\"search-result-title\">T2</span>" +
                "<span class=\"search-result-context\">2024-01-03 \u2014 an <em>x</em></span></a></li></ul>" +
                "<div class=\"pageNaviBoxNei\"><span class=\"current page_element\">1</span>" +
                "<a class=\"page_element\" href=\"/?q=x&amp;page=2\">Next</a></div></body></html>"
        )
        assertEquals("3 results", page.spResultsStats)
        // single() also asserts that the list holds exactly one item.
        val item = page.spResultsListing.single()
        // The leading date and the separator after it are split off into spMetaDate, and em
        // highlighting is rewritten as b.
        assertEquals(listOf("T2", "https://en.newsportal.example/a/2.html", "an <b>x</b>", "2024-01-03"),
            listOf(item.spTitle, item.spUrl, item.spExcerpt, item.spMetaDate))
        assertEquals("1", page.spPageNav.spCurrPage)
        // The &amp; entity is unescaped and the root-relative href is resolved against the English
        // search host.
        assertEquals("https://search.en.newsportal.example/?q=x&page=2", page.spPageNav.spNextPage)
    }

    @Test
    fun installIntentStartsTheInstallerFromTheApplication() {
        val app = RuntimeEnvironment.getApplication()
        // Starting the intent from the Application context covers the case with no Activity;
        // shadowOf(app).nextStartedActivity then returns the recorded intent.
        app.startActivity(ArticleHtmlParser.createInstallIntent(app, FileInfo(uri = Uri.parse("content://d/a.apk"))))
        assertEquals("content://d/a.apk", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun unknownSearchPageTitleGivesNoResponse() {
        assertNull(SearchResponseConverter().convert("<html><head><title>Other</title></head></html>".toResponseBody()))
    }

    @Test
    fun detailHtmlStylesDarkLinksAndFitsEmbedsToTheScreen() {
        // Robolectric's default screen is 320 px at density 1, so content is at most 288 px wide.
        val content = "<p><a href=\"x\">l</a></p><iframe allowfullscreen width=\"576\" height=\"360\"></iframe>"
        val entity = ArticleDetailEntity("1", "en", "N", "S", null, null, GZippedData(content), "d", null, null)
        // 120 is the font-size percentage, as the 120% in the expected CSS shows.
        val html = ArticleHtmlParser.buildDetailHtml(RuntimeEnvironment.getApplication(), entity, 120, false, "",
            "000000", "#ffffff", "ffffff", LanguageConfig.getSiteByName("en")!!, true)
        assertTrue(html.contains("head{font-size:120%;}body{font-size:120%;}table,td,th{max-width:288px;}"))
        assertTrue(html.contains("<p align=\"center\">S</p>"))
        assertTrue(html.contains("style=\"text-decoration: underline; color:#ffcc00;\""))
        // The 576 by 360 embed is scaled down to the 288 px limit and keeps its ratio: 288/576 =
        // 0.5, so its height of 360 becomes 180.
        assertTrue(html.contains("width=\"288\" height=\"180\""))
    }
}
