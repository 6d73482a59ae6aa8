/*
 * Checks the article reader's main paths: opening an article from today's list and using its
 * menus, reading bookmarks with and without a network, and opening articles from a category, the
 * hot-topics list and search. Each test seeds stored news through Reader and then polls the HTML
 * last handed to the web view, because articles load asynchronously. A private extension imitates
 * a leftward flick on the web view to page to the next article.
 */
package org.elmeno.elmeno.ui.detail

import android.content.Intent
import android.net.ConnectivityManager
import android.os.SystemClock
import android.view.MotionEvent
import android.webkit.WebView
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.repo.valuesUntil
import org.elmeno.elmeno.R
import java.util.Date
import org.elmeno.elmeno.vo.news.Category
import org.elmeno.elmeno.ui.forgetStoredNews
import org.elmeno.elmeno.ui.news.QueryCategory
import app.model.ResourceStatus
import app.media.DateUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ArticleReaderTest {
    private val reader = Reader()
    /**
     * Getters forwarding to the shared Reader, so the tests read as if these were their own
     * fields.
     */
    private val context get() = reader.context
    private val gb get() = reader.gb
    private val repo get() = reader.repo

    @Before
    fun setUp() = reader.start()

    /**
     * Sends a down at x=400 and an up 100 ms later at x=200: a 200-pixel leftward move with 10
     * pixels of vertical drift, read as one swipe.
     */
    private fun ArticleDetailActivity.flickLeft() {
        val view = findViewById<WebView>(R.id.webView)
        val t = SystemClock.uptimeMillis()
        // Both events share the same down time t, so the up belongs to the same gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400f, 300f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200f, 310f, 0))
    }

    @Test
    fun anArticleOfTodaysListIsFetchedCachedRenderedPagedBookmarkedZoomedAndShared() {
        val ids = reader.seed()
        val activity = reader.open(ArticleDetailActivity.createIntent(context, ArticleDetailActivity.Source.SOURCE_CATEGORY,
            ids[0], reader.todayCategory, true, reader.today))
        reader.waitFor("first article") { reader.page(activity).contains(reader.title(ids[0])) }
        // Once fetched, the repository's copy of the article is marked as cached.
        assertTrue(repo.getArticleById(ids[0]).valuesUntil { it.isCached }.last().isCached)

        // Its related articles (same category, other days) fill the panel; one opens as the related source.
        val related = activity.findViewById<RecyclerView>(R.id.relatedArticlesList)
        // The related panel fills asynchronously; its tip text then shows the count, 2.
        reader.waitFor("related articles") { related.adapter?.itemCount == 2 }
        assertTrue(activity.findViewById<TextView>(R.id.tvRelatedArticleTip).text.contains("2"))
        // Measured and laid out by hand so that rows exist as child views; the second child is
        // clicked.
        related.measure(0, 0); related.layout(0, 0, 480, 800)
        related.getChildAt(1).performClick()
        // The started intent carries the chosen article under current_id, which the next line
        // opens.
        val relatedIntent = shadowOf(activity).nextStartedActivity
        val relatedActivity = reader.open(relatedIntent)
        reader.waitFor("related article") { reader.page(relatedActivity).contains(reader.title(relatedIntent.getStringExtra("current_id")!!)) }

        // Flicking left pages to ids[1], the next article of today's list.
        activity.flickLeft()
        reader.waitFor("next article") { reader.page(activity).contains(reader.title(ids[1])) }

        activity.onOptionsItemSelected(RoboMenuItem(R.id.menu_bookmark_it))
        // The bookmark menu item marks the article shown now, ids[1], in the repository.
        assertTrue(repo.getArticleById(ids[1]).valuesUntil { it.isBookmarked }.last().isBookmarked)

        activity.onOptionsItemSelected(RoboMenuItem(R.id.menu_modify_web_view_zoom_scale))
        // Progress 20 on the zoom bar re-renders the page at 120% and stores 20 under
        // FontZoomScale.
        ShadowDialog.getLatestDialog().findViewById<SeekBar>(R.id.sbZoomScale).progress = 20
        assertTrue(reader.page(activity).contains("font-size:120%"))
        assertEquals(20, PreferenceManager.getDefaultSharedPreferences(context).getInt("FontZoomScale", 0))

        activity.onOptionsItemSelected(RoboMenuItem(R.id.menu_share))
        // The chooser's EXTRA_INTENT is the share intent; its text is the full article address.
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val link = repo.getArticleById(ids[1]).valuesUntil { true }.last().articleHtmlUrl
        // The shared address is the site URL joined with the stored relative link.
        assertEquals(gb.url + link, shared.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun offlineABookmarkShowsItsCachedCopyOrTheErrorPageAndAMissingOneItsRetry() {
        forgetStoredNews()
        val ids = reader.seed()
        // Bookmark intents carry no category; their related ids hold only the article itself.
        val bookmark = { id: String -> ArticleDetailActivity.createIntent(context, ArticleDetailActivity.Source.SOURCE_BOOKMARK,
            id, null, relatedArticleIds = arrayListOf(id)) }
        // Opened once online, so ids[0] is fetched and cached before the network is dropped.
        val online = reader.open(bookmark(ids[0]))
        reader.waitFor("cached copy") { reader.page(online).contains(reader.title(ids[0])) }

        // With no active network the app reads as offline from here on.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val cached = reader.open(bookmark(ids[0]))
        reader.waitFor("cached copy offline") { reader.page(cached).contains(reader.title(ids[0])) }
        val uncached = reader.open(bookmark(ids[1]))
        // ids[1] was never opened, so offline it gets the error page, whose retry button calls
        // back through the JavaScript interface.
        reader.waitFor("error page") { reader.page(uncached).contains("jsFunctions.notifyButtonRetryClicked()") }

        // A bookmark whose article is not stored shows the list error; Retry reads it again.
        val missing = reader.open(bookmark("gb-9999"))
        val retry = missing.findViewById<Button>(R.id.btnRetry)
        reader.waitFor("list error") { retry.isShown }
        retry.performClick()
        // Retry hides the button at once while the article is read again; the same error then
        // shows it again.
        assertFalse(retry.isShown)
        reader.waitFor("list error again") { retry.isShown }
    }

    @Test
    fun anArticleOpensFromACategoryHotTopicsAndSearch() {
        reader.seed()
        val hot = Category("gb", "redianzhuanti", "热点", "http://app.newsportal.example/mmh/fenlei/redianzhuanti.xml", null, "5")
        // The hot-topics list is loaded first, so its articles are stored before gb-1005 is opened
        // from it.
        repo.loadHotCategory(QueryCategory(gb, hot, "")).valuesUntil { it.status == ResourceStatus.SUCCESS }
        val category = Category("gb", "217", "217", "http://app.newsportal.example/mmh/fenlei/217.xml", null, "2")
        val source = ArticleDetailActivity.Source.SOURCE_CATEGORY
        val search = DateUtils.formatDate(Date(), DateUtils.slashFormat)
        // Pairs each expected article id with the intent that opens it; each activity is checked
        // for that article's title.
        listOf(
            "gb-1004" to ArticleDetailActivity.createIntent(context, source, "gb-1004", category, false, "", arrayListOf()),
            "gb-1005" to ArticleDetailActivity.createIntent(context, source, "gb-1005", hot, false, "", arrayListOf()),
            "gb-1002" to ArticleDetailActivity.createIntent(context, ArticleDetailActivity.Source.SOURCE_SEARCH, "gb-1002",
                reader.todayCategory, todayString = search)
        ).forEach { (id, intent) ->
            val activity = reader.open(intent)
            reader.waitFor(id) { reader.page(activity).contains(reader.title(id)) }
        }
    }
}
