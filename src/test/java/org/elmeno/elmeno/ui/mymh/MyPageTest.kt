package org.elmeno.elmeno.ui.mymh

import java.time.Duration

import android.os.Looper

import android.content.DialogInterface
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.repo.DownloadRepository
import app.repo.NewsRepository
import app.search.LanguageConfig
import app.ui.util.getLocalizedSpannable
import app.ui.util.getPrefInt
import app.ui.util.putPrefInt
import kotlinx.coroutines.runBlocking
import org.elmeno.elmeno.MyApp
import org.elmeno.elmeno.R
import org.elmeno.elmeno.ui.closePages
import org.elmeno.elmeno.ui.detail.ArticleDetailActivity
import org.elmeno.elmeno.ui.images.ShowImageActivity
import org.elmeno.elmeno.ui.mymh.bookmark.BookmarkAdapter
import org.elmeno.elmeno.ui.mymh.bookmark.BookmarkFragment
import org.elmeno.elmeno.ui.mymh.download.DownloadFragment
import org.elmeno.elmeno.ui.mymh.setting.SettingsFragment
import org.elmeno.elmeno.ui.showPage
import org.elmeno.elmeno.ui.waitFor
import org.elmeno.elmeno.vo.news.Article
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.FolderDocumentsProvider
import stubs.PortalServer
import util.file.DocumentTreeAccess
import util.file.FileManager
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MyPageTest {
    private val gb = LanguageConfig.getSiteForLanguage(LanguageConfig.Language.LANGUAGE_GB)

    @Before
    fun setUp() {
        PortalServer.start()
        MyApp.appContext.putPrefInt("language_choice", 0)
    }

    @After
    fun close() = closePages()

    /** The My page showing its tab [tab] (R.id.tvBookmark, tvDown or tvSettings), and that tab's page. */
    private inline fun <reified F : Fragment> myPage(tab: Int): F {
        val page = showPage(MyMhFragment.newInstance())
        page.requireView().findViewById<TextView>(tab).performClick()
        // The pager scrolls to the page over animation frames, which need the clock to move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitFor("the tab's page") { page.childFragmentManager.fragments.any { it is F && it.view != null } }
        return page.childFragmentManager.fragments.filterIsInstance<F>().single()
    }

    private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

    /** Opens the popup menu of [anchor] and chooses the item [itemId] in it. */
    private fun pickMenuItem(anchor: View, itemId: Int) {
        anchor.performClick()
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
        list.performItemClick(null, (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).itemId == itemId }, 0)
    }

    private fun shownDialog(): AlertDialog {
        waitFor("a dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun bookmarksAreListedUnderTheirDatesOpenInTheReaderAndAreAllRemovedAfterConfirmingTheCount() {
        val articles = listOf("1001" to "2024-03-06", "1002" to "2024-03-05", "1003" to "2024-03-05").mapIndexed { i, (id, date) ->
            Article(id, "gb", "name $id", null, null, "/$id.xml", null, null, null, false, false, "2024年03月0${5 - i}日")
                .apply { isBookmarked = true; bookmarkDate = date }
        }
        runBlocking { NewsRepository.getInstance().saveArticlesForOldBookmarks(articles) }

        val bookmarks = myPage<BookmarkFragment>(R.id.tvBookmark)
        val list = bookmarks.requireView().findViewById<RecyclerView>(R.id.rvBookmarks)
        waitFor("the bookmarks") {
            (list.adapter as BookmarkAdapter).currentList?.loadedCount == 5 && list.findViewHolderForAdapterPosition(1) != null
        }
        val rows = (list.adapter as BookmarkAdapter).currentList!!.map { if (it.articleId == "bookmark_time_section") it.bookmarkDate else it.articleName }
        assertEquals(listOf("■ 2024-03-06", "name 1001", "■ 2024-03-05", "name 1002", "name 1003"), rows)

        list.row(1).performClick()
        val reader = shadowOf(bookmarks.requireActivity()).nextStartedActivity
        assertEquals(ArticleDetailActivity::class.java.name, reader.component!!.className)
        assertEquals("gb-1001", reader.getStringExtra("current_id"))

        pickMenuItem(list.row(1).findViewById(R.id.ivMenu), R.id.menu_clear_all_bookmarks)
        val confirm = shownDialog()
        assertTrue(confirm.findViewById<TextView>(android.R.id.message)!!.text.contains("3"))
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val message = bookmarks.requireView().findViewById<TextView>(R.id.tvErrorMsg)
        waitFor("the empty list") { message.isShown && !list.isShown }
        assertEquals(MyApp.appContext.getLocalizedSpannable(gb, R.string.no_bookmark_available).toString(), message.text.toString())
    }

}
