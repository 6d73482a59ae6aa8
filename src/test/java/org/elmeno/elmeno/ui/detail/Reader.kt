/*
 * Shared helper for the reader tests. start() brings up PortalServer and selects the GB language,
 * and seed() fills the repository through the same load calls the news screens use, so articles
 * can then be opened by id. The remaining methods build and run an ArticleDetailActivity, read the
 * HTML it last gave its web view, look up an article's title and poll a condition while time
 * passes. start() must run before seed(), since seed() loads from the server.
 */
package org.elmeno.elmeno.ui.detail

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import app.article.cache.TodayNewsCategoryEntity
import app.media.DateUtils
import app.model.ResourceStatus
import app.repo.NewsRepository
import app.repo.valuesUntil
import app.search.LanguageConfig
import app.ui.util.putPrefInt
import org.elmeno.elmeno.R
import org.elmeno.elmeno.ui.news.QueryCategory
import org.elmeno.elmeno.vo.news.Category
import org.elmeno.elmeno.ui.waitForAsTimePasses
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Date

/** The reader over the stand-in portal: today's news and a category stored as the news screens store them. */
class Reader {
    /**
     * A getter, so each read returns the application of the test running now.
     */
    val context: Context get() = RuntimeEnvironment.getApplication()
    val gb = LanguageConfig.getSiteForLanguage(LanguageConfig.Language.LANGUAGE_GB)
    val repo: NewsRepository get() = NewsRepository.getInstance()
    val today = DateUtils.formatDate(Date(), DateUtils.chineseDateFormat)
    /**
     * Today's category points at the article address built from today's date for GB.
     */
    val todayCategory = Category("gb", "jinriwenzhang", "今日", DateUtils.buildArticleUrl(Date(), "gb"), null, "1")

    fun start() {
        stubs.PortalServer.start()
        context.putPrefInt("language_choice", LanguageConfig.Language.LANGUAGE_GB.ordinal)
    }

    /** Today's list and the first category's articles, as the news screens store them. */
    fun seed(): List<String> {
        // The cache key comes from the language and today's date, derived as the news screens
        // derive it.
        val key = TodayNewsCategoryEntity("gb", today, null, null).key
        val list = repo.loadTodayNewsCategory(QueryCategory(gb, todayCategory, key))
            .valuesUntil { it.status == ResourceStatus.SUCCESS && it.data != null }.last().data!!.articleList!!
        val category = Category("gb", "217", "217", "http://app.newsportal.example/mmh/fenlei/217.xml", null, "2")
        // The result is discarded; this category's articles are loaded only so they are stored for
        // later lookups.
        repo.loadOthersCategory(QueryCategory(gb, category, "gb-217")).valuesUntil { it.status == ResourceStatus.SUCCESS }
        // Ids starting with "s" are left out and the rest get the gb- prefix: "1001" becomes
        // "gb-1001".
        return list.filter { !it.startsWith("s") }.map { "gb-$it" }
    }

    fun waitFor(what: String, done: () -> Boolean) = waitForAsTimePasses(what, done)

    /**
     * setup() takes the activity through creation to a resumed, visible state before it is
     * returned.
     */
    fun open(intent: Intent) = Robolectric.buildActivity(ArticleDetailActivity::class.java, intent).setup().get()
    /**
     * Yields an empty string when nothing has been loaded yet, so contains() checks inside polls
     * simply fail until content arrives.
     */
    fun page(a: ArticleDetailActivity) = a.run { shadowOf(findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL?.data ?: "" }
    fun title(id: String) = repo.getArticleById(id).valuesUntil { true }.last().articleName

}
