package org.elmeno.elmeno.ui.mymh

import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.repo.DownloadRepository
import app.repo.NewsRepository
import app.search.LanguageConfig
import app.ui.util.getLocalizedSpannable
import app.ui.util.getPrefInt
import app.ui.util.putPrefInt
import kotlinx.coroutines.runBlocking
import org.elmeno.elmeno.MyApp
import org.elmeno.elmeno.R
import org.elmeno.elmeno.ui.MainActivity
import org.elmeno.elmeno.ui.closePages
import org.elmeno.elmeno.ui.showPage
import org.elmeno.elmeno.ui.detail.ArticleDetailActivity
import org.elmeno.elmeno.ui.images.ShowImageActivity
import org.elmeno.elmeno.ui.mymh.bookmark.BookmarkAdapter
import org.elmeno.elmeno.ui.mymh.bookmark.BookmarkFragment
import org.elmeno.elmeno.ui.mymh.download.DownloadFragment
import org.elmeno.elmeno.ui.mymh.setting.SettingsFragment
import org.elmeno.elmeno.ui.waitFor
import org.elmeno.elmeno.ui.waitForAsTimePasses
import org.elmeno.elmeno.vo.news.Article
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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

    /** The My page as the main screen shows it: its fourth page. */
    private fun myPageOfTheMainScreen(): MyMhFragment {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val outer = main.findViewById<ViewPager2>(R.id.viewpager)
        waitFor("the main pages") { outer.adapter != null }
        outer.currentItem = 3
        waitFor("the my page") { main.supportFragmentManager.fragments.any { it is MyMhFragment && it.view != null } }
        return main.supportFragmentManager.fragments.filterIsInstance<MyMhFragment>().single()
    }

    /** The My [page] showing its tab [tab] (R.id.tvBookmark, tvDown or tvSettings), and that tab's page. */
    private inline fun <reified F : Fragment> myPage(tab: Int, page: MyMhFragment = showPage(MyMhFragment.newInstance())): F {
        page.requireView().findViewById<TextView>(tab).performClick()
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

    @Test
    fun aFinishedImageIsListedAsFinishedAndOpensInTheImageViewer() {
        DocumentTreeAccess.setTreeRoot(FolderDocumentsProvider.install(File(MyApp.appContext.filesDir, "tree")).toString())
        val url = "http://www.newsportal.example/images/1001.png"
        runBlocking { DownloadRepository.getInstance().downloadOrResume(url, FileManager.getDownloadPath(url), true, "name 1001", "2024-03-05") }

        val downloads = myPage<DownloadFragment>(R.id.tvDown, myPageOfTheMainScreen())
        val list = downloads.requireView().findViewById<RecyclerView>(R.id.rvDownload)
        waitFor("the download row") { list.findViewHolderForAdapterPosition(0) != null }
        val row = list.row(0)
        assertEquals(url, row.findViewById<TextView>(R.id.tvFileName).text.toString())
        assertEquals("100%", row.findViewById<TextView>(R.id.tvPercent).text.toString())
        assertEquals(MyApp.appContext.getLocalizedSpannable(gb, R.string.download_state_finish).toString(),
            row.findViewById<TextView>(R.id.tvDownloadState).text.toString())

        pickMenuItem(row.findViewById(R.id.ivMenu), R.id.menu_download_open_file)
        val viewer = shadowOf(downloads.requireActivity()).nextStartedActivity
        assertEquals(ShowImageActivity::class.java.name, viewer.component!!.className)
    }

    @Test
    fun settingsShowTheVersionRefuseALanguageWithNothingStoredOfflineChangeItOnlineAndSwitchToTheNightTheme() {
        val settings = myPage<SettingsFragment>(R.id.tvSettings, myPageOfTheMainScreen())
        val main = settings.requireActivity()
        fun text(id: Int) = settings.requireView().findViewById<TextView>(id).text.toString()
        assertEquals(MyApp.appContext.getLocalizedSpannable(gb, R.string.app_copyright).toString(), text(R.id.tvVersion))
        assertEquals(MyApp.appContext.getString(R.string.version_name), text(R.id.tvRealVersion))
        assertEquals(MyApp.appContext.getLocalizedSpannable(gb, R.string.elmeno_copyright).toString(), text(R.id.tvCopyright))

        val connectivity = MyApp.appContext.getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetworkInfo
        fun connect(info: NetworkInfo?) {
            shadowOf(connectivity).setActiveNetworkInfo(info)
            MyApp.appContext.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        }
        // b5: the site no other test loads, so nothing of it is stored; the page takes only pressed (tapped) buttons
        val b5 = settings.requireView().findViewById<RadioButton>(R.id.rbB5)
        fun tapB5() { b5.isPressed = true; b5.performClick(); b5.isPressed = false }

        connect(null)
        tapB5()
        val refusal = shownDialog()
        assertEquals(MyApp.appContext.getLocalizedSpannable(gb, R.string.error_no_network_and_no_cached_language).toString(),
            refusal.findViewById<TextView>(android.R.id.message)!!.text.toString())
        refusal.dismiss()
        assertTrue(settings.requireView().findViewById<RadioButton>(R.id.rbGb).isChecked)
        assertEquals(0, MyApp.appContext.getPrefInt("language_choice", -1))

        connect(network)
        tapB5()
        waitForAsTimePasses("the restart in the new language") { main.isFinishing }
        assertEquals(1, MyApp.appContext.getPrefInt("language_choice", -1))
        assertEquals(MainActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        settings.requireView().findViewById<View>(R.id.swtTheme).performClick()
        waitForAsTimePasses("the restart in the night theme") { shadowOf(main).peekNextStartedActivity() != null }
        val uiMode = try {
            Robolectric.buildActivity(MainActivity::class.java, shadowOf(main).nextStartedActivity).create().get().resources.configuration.uiMode
        } finally { AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO) }
        assertEquals(Configuration.UI_MODE_NIGHT_YES, uiMode and Configuration.UI_MODE_NIGHT_MASK)
    }
}
