package org.elmeno.elmeno.ui.detail

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.webkit.WebView
import android.widget.SeekBar
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ArticleReaderTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val gb = LanguageConfig.getSiteForLanguage(LanguageConfig.Language.LANGUAGE_GB)
    private val repo get() = NewsRepository.getInstance()
    private val today = DateUtils.formatDate(Date(), DateUtils.chineseDateFormat)
    private val todayCategory = Category("gb", "jinriwenzhang", "今日", DateUtils.buildArticleUrl(Date(), "gb"), null, "1")

    @Before
    fun setUp() {
        stubs.PortalServer.start()
        context.putPrefInt("language_choice", LanguageConfig.Language.LANGUAGE_GB.ordinal)
    }

    /** Today's list and the first category's articles, as the news screens store them. */
    private fun seed(): List<String> {
        val key = TodayNewsCategoryEntity("gb", today, null, null).key
        val list = repo.loadTodayNewsCategory(QueryCategory(gb, todayCategory, key))
            .valuesUntil { it.status == ResourceStatus.SUCCESS && it.data != null }.last().data!!.articleList!!
        val category = Category("gb", "217", "217", "http://app.newsportal.example/mmh/fenlei/217.xml", null, "2")
        repo.loadOthersCategory(QueryCategory(gb, category, "gb-217")).valuesUntil { it.status == ResourceStatus.SUCCESS }
        return list.filter { !it.startsWith("s") }.map { "gb-$it" }
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("no $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private fun open(intent: Intent) = Robolectric.buildActivity(ArticleDetailActivity::class.java, intent).setup().get()
    private val ArticleDetailActivity.page get() = shadowOf(findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL?.data ?: ""
    private fun title(id: String) = repo.getArticleById(id).valuesUntil { true }.last().articleName

    private fun ArticleDetailActivity.flickLeft() {
        val view = findViewById<WebView>(R.id.webView)
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400f, 300f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200f, 310f, 0))
    }

    @Test
    fun anArticleOfTodaysListIsFetchedCachedRenderedPagedBookmarkedZoomedAndShared() {
        val ids = seed()
        val activity = open(ArticleDetailActivity.createIntent(context, ArticleDetailActivity.Source.SOURCE_CATEGORY,
            ids[0], todayCategory, true, today))
        waitFor("first article") { activity.page.contains(title(ids[0])) }
        assertTrue(repo.getArticleById(ids[0]).valuesUntil { it.cached }.last().cached)

        // Its related articles (same category, other days) fill the panel; one opens as the related source.
        val related = activity.findViewById<RecyclerView>(R.id.relatedArticlesList)
        waitFor("related articles") { related.adapter?.itemCount == 2 }
        assertTrue(activity.findViewById<TextView>(R.id.tvRelatedArticleTip).text.contains("2"))
        related.measure(0, 0); related.layout(0, 0, 480, 800)
        related.getChildAt(1).performClick()
        val relatedIntent = shadowOf(activity).nextStartedActivity
        val relatedActivity = open(relatedIntent)
        waitFor("related article") { relatedActivity.page.contains(title(relatedIntent.getStringExtra("current_id")!!)) }

        activity.flickLeft()
        waitFor("next article") { activity.page.contains(title(ids[1])) }

        activity.onOptionsItemSelected(RoboMenuItem(R.id.menu_bookmark_it))
        assertTrue(repo.getArticleById(ids[1]).valuesUntil { it.bookmarked }.last().bookmarked)

        activity.onOptionsItemSelected(RoboMenuItem(R.id.menu_modify_web_view_zoom_scale))
        ShadowDialog.getLatestDialog().findViewById<SeekBar>(R.id.sbZoomScale).progress = 20
        assertTrue(activity.page.contains("font-size:120%"))
        assertEquals(20, PreferenceManager.getDefaultSharedPreferences(context).getInt("FontZoomScale", 0))

        activity.onOptionsItemSelected(RoboMenuItem(R.id.menu_share))
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val link = repo.getArticleById(ids[1]).valuesUntil { true }.last().articleHtmlUrl
        assertEquals(gb.url + link, shared.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun offlineABookmarkShowsItsCachedCopyAndAnUncachedOneTheErrorPage() {
        val ids = seed()
        val bookmark = { id: String -> ArticleDetailActivity.createIntent(context, ArticleDetailActivity.Source.SOURCE_BOOKMARK,
            id, null, relatedArticleIds = arrayListOf(id)) }
        val online = open(bookmark(ids[0]))
        waitFor("cached copy") { online.page.contains(title(ids[0])) }

        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val cached = open(bookmark(ids[0]))
        waitFor("cached copy offline") { cached.page.contains(title(ids[0])) }
        val uncached = open(bookmark(ids[2]))
        waitFor("error page") { uncached.page.contains("jsFunctions.notifyButtonRetryClicked()") }
    }
}
