/*
 * Covers the My page's three tabs: bookmarks grouped under date rows, the download list with its
 * per-row and bulk menu actions, and the language and theme settings. It also covers the exit
 * prompt while downloads run, and the page dropping its language observer once removed. Downloads
 * are seeded straight into DownloadRepository and saved into a folder served through
 * FolderDocumentsProvider. Where timing matters, states are read back from the repository rather
 * than the screen. Popup menus are driven through Robolectric's latest popup window, and close()
 * closes the pages after every test.
 */
package org.elmeno.elmeno.ui.mymh

import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Looper
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.repo.DownloadRepository
import app.repo.NewsRepository
import app.search.LanguageConfig
import app.threading.MainExecutors
import app.ui.util.getLocalizedSpannable
import app.ui.util.getPrefInt
import app.ui.util.putPrefInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.elmeno.elmeno.MyApp
import org.elmeno.elmeno.R
import org.elmeno.elmeno.db.DownloadDb
import org.elmeno.elmeno.ui.MainActivity
import org.elmeno.elmeno.ui.closePages
import org.elmeno.elmeno.ui.mainScreenPage
import org.elmeno.elmeno.ui.openMainScreen
import org.elmeno.elmeno.ui.forgetStoredNews
import org.elmeno.elmeno.ui.showPage
import org.elmeno.elmeno.ui.detail.ArticleDetailActivity
import org.elmeno.elmeno.ui.images.ShowImageActivity
import org.elmeno.elmeno.ui.mymh.bookmark.BookmarkAdapter
import org.elmeno.elmeno.ui.mymh.bookmark.BookmarkFragment
import org.elmeno.elmeno.ui.mymh.bookmark.BookmarkViewHolder
import org.elmeno.elmeno.ui.mymh.bookmark.BookmarkViewModel
import org.elmeno.elmeno.ui.mymh.download.DownloadAdapter
import org.elmeno.elmeno.ui.mymh.download.DownloadFragment
import org.elmeno.elmeno.ui.mymh.download.DownloadState
import org.elmeno.elmeno.ui.mymh.download.DownloadViewHolder
import org.elmeno.elmeno.ui.player.MediaPlayerActivity
import org.elmeno.elmeno.ui.mymh.setting.SettingsFragment
import org.elmeno.elmeno.ui.mymh.setting.SettingsViewModel
import org.elmeno.elmeno.ui.connect
import org.elmeno.elmeno.ui.waitFor
import org.elmeno.elmeno.ui.waitForAsTimePasses
import org.elmeno.elmeno.vo.news.Article
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import viewmodel.ViewModelFactories
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MyPageTest {
    /**
     * The GB site, used to look up localized strings the way the screens do.
     */
    private val gb = LanguageConfig.getSiteForLanguage(LanguageConfig.Language.LANGUAGE_GB)

    @Before
    fun setUp() {
        PortalServer.start()
        // Language choice 0 is the GB setting the settings test later expects to remain after a
        // refused change.
        MyApp.appContext.putPrefInt("language_choice", 0)
    }

    @After
    fun close() = closePages()

    /** The My page as the main screen shows it: its fourth page. */
    private fun myPageOfTheMainScreen() = mainScreenPage(3, MyMhFragment::class.java)

    /** The My [page] showing its tab [tab] (R.id.tvBookmark, tvDown or tvSettings), and that tab's page. */
    private inline fun <reified F : Fragment> myPage(tab: Int, page: MyMhFragment = showPage(MyMhFragment.newInstance())): F {
        page.requireView().findViewById<TextView>(tab).performClick()
        waitFor("the tab's page") { page.childFragmentManager.fragments.any { it is F && it.view != null } }
        return page.childFragmentManager.fragments.filterIsInstance<F>().single()
    }

    /**
     * Fails with a null error when the row at that position is not bound yet.
     */
    private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

    /** Opens the popup menu of [anchor] and chooses the item [itemId] in it. */
    private fun pickMenuItem(anchor: View, itemId: Int) {
        anchor.performClick()
        // The popup's content is a ListView of MenuItem entries; the entry whose id matches is
        // clicked by its position.
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
        list.performItemClick(null, (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).itemId == itemId }, 0)
    }

    private fun shownDialog(): AlertDialog {
        // Polls until the latest dialog is actually showing before handing it back.
        waitFor("a dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun bookmarksAreListedUnderTheirDatesOpenInTheReaderAndAreRemovedOneFromItsRowMenuOrAllAfterConfirmingTheCount() {
        // Three bookmarked articles, two sharing a bookmark date, make two date rows: 3 + 2 = 5
        // loaded rows.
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
        val adapter = list.adapter as BookmarkAdapter
        // Date-section rows are marked by a fixed articleId and show their date; all other rows
        // show the article name.
        fun rows() = adapter.currentList!!.map { if (it.articleId == "bookmark_time_section") it.bookmarkDate else it.articleName }
        assertEquals(listOf("■ 2024-03-06", "name 1001", "■ 2024-03-05", "name 1002", "name 1003"), rows())

        // Row 1 is the first article under the first date row; opening it starts the reader on
        // gb-1001.
        list.row(1).performClick()
        val reader = shadowOf(bookmarks.requireActivity()).nextStartedActivity
        assertEquals(ArticleDetailActivity::class.java.name, reader.component!!.className)
        assertEquals("gb-1001", reader.getStringExtra("current_id"))

        // The serial executor is held from before the removal until the list asked for after it is
        // built (3 s at most), so a read not ordered after the removal shows the removed row.
        val lists = ViewModelProvider(bookmarks, ViewModelFactories.provideFactory())[BookmarkViewModel::class.java].getPagedBookmarks()
        val asked = CountDownLatch(1)
        val built = CountDownLatch(1)
        // The 20-second bound on the first wait keeps the executor from being held forever if the
        // test fails before counting down.
        MainExecutors.serialExecutor.execute { asked.await(20, TimeUnit.SECONDS); built.await(3, TimeUnit.SECONDS) }
        // Row 3 is the second article under the second date row, the one removed.
        pickMenuItem(list.row(3).findViewById(R.id.ivMenu), R.id.menu_clear_the_bookmark_selected_now)
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs the confirmation's main-thread work, so the removal is dispatched before the
        // current list is kept.
        shadowOf(Looper.getMainLooper()).idle()
        val before = lists.value
        asked.countDown()
        waitFor("the list without the removed bookmark") {
            // Releases the executor once a new list object arrives, which is the one asked for
            // after the removal.
            if (lists.value !== before) built.countDown()
            rows() == listOf("■ 2024-03-06", "name 1001", "■ 2024-03-05", "name 1003")
        }

        // a row bound to a placeholder (a null item), as while a paged list loads, shows and opens nothing
        val placeholder = list.findViewHolderForAdapterPosition(3) as BookmarkViewHolder
        // The callback does nothing, so nothing is started even if the click reaches it.
        placeholder.bind(gb, 3, null, object : BookmarkFragment.BookmarkCallback {
            override fun onMenuAction(action: Int, id: String) {}
            override fun onItemClick(position: Int, id: String) {}
        })
        placeholder.itemView.performClick()
        assertEquals("", placeholder.binding.tvTitle.text.toString())
        assertNull(shadowOf(bookmarks.requireActivity()).nextStartedActivity)

        pickMenuItem(list.row(1).findViewById(R.id.ivMenu), R.id.menu_clear_all_bookmarks)
        val confirm = shownDialog()
        // Two bookmarks remain, so the confirmation names the count 2.
        assertTrue(confirm.findViewById<TextView>(android.R.id.message)!!.text.contains("2"))
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val message = bookmarks.requireView().findViewById<TextView>(R.id.tvErrorMsg)
        // With no bookmarks the list is hidden and the message shown in its place.
        waitFor("the empty list") { message.isShown && !list.isShown }
        assertEquals(MyApp.appContext.getLocalizedSpannable(gb, R.string.no_bookmark_available).toString(), message.text.toString())
    }

    private val repo get() = DownloadRepository.getInstance()
    private val zip = "http://package.portal.example/files/digest.zip"
    private val image = "http://www.newsportal.example/images/1001.png"

    /**
     * Maps each download's address to its state; the stored state is a DownloadState ordinal.
     */
    private fun states() = runBlocking { repo.loadAllDownloadBySync() }.associate { it.fileUrl to DownloadState.values()[it.downloadState] }

    /** An emptied download list saving into a tree the storage provider hands over, holding [urls], downloaded if [start]; returns the download folder. */
    private fun downloadQueue(start: Boolean, vararg urls: String): File {
        val tree = File(MyApp.appContext.filesDir, "tree")
        DocumentTreeAccess.setTreeRoot(FolderDocumentsProvider.install(tree).toString())
        // Clears every stored download, then queues each address with its download path; start
        // decides whether downloading begins.
        runBlocking { repo.clearAllInDb(); urls.forEach { repo.downloadOrResume(it, FileManager.getDownloadPath(it), start, "", "") } }
        return File(tree, "Sampleapp/Download")
    }

    /** Marks [urls] as downloading in the repository's own database, as a running download does. */
    private fun markDownloading(vararg urls: String) {
        // Reads the repository's private db field, so the state is changed in the very database
        // the repository reads.
        val db = DownloadRepository::class.java.getDeclaredField("db").apply { isAccessible = true }.get(repo) as DownloadDb
        // Each row is addressed by its URL's hashCode when its state is set to DOWNLOAD.
        runBlocking(Dispatchers.IO) { urls.forEach { db.downloadDao().updateState(it.hashCode(), DownloadState.DOWNLOAD.ordinal, "") } }
    }

    /** The download list of the My page as the main screen shows it, once it shows [rows] rows. */
    private fun downloadList(rows: Int): RecyclerView {
        val downloads = myPage<DownloadFragment>(R.id.tvDown, myPageOfTheMainScreen())
        val list = downloads.requireView().findViewById<RecyclerView>(R.id.rvDownload)
        // Waits until the last expected row is bound, so all rows can be found by position.
        waitFor("the download rows") { list.findViewHolderForAdapterPosition(rows - 1) != null }
        return list
    }

    /**
     * Searches only rows currently bound to views, matching the file name text against the
     * address.
     */
    private fun RecyclerView.rowOf(url: String) =
        (0 until adapter!!.itemCount).map { row(it) }.first { it.findViewById<TextView>(R.id.tvFileName).text == url }

    private fun RecyclerView.pickInRow(url: String, itemId: Int) = pickMenuItem(rowOf(url).findViewById(R.id.ivMenu), itemId)

    @Test
    fun aDownloadIsStartedHasItsFileDeletedIsStoppedAndRemovedFromItsRowMenu() {
        val folder = downloadQueue(false, zip)
        val list = downloadList(1)
        list.pickInRow(zip, R.id.menu_download_start)
        // Both the repository state and the row's shown percentage must reach the finished values.
        waitFor("the finished file") { states()[zip] == DownloadState.FINISH && list.row(0).findViewById<TextView>(R.id.tvPercent).text == "100%" }
        assertTrue(File(folder, "digest.zip").length() > 0)

        list.pickInRow(zip, R.id.menu_download_delete_file)
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Deleting the file returns the download to WAIT and removes the file from the folder.
        waitFor("the file deleted") { states()[zip] == DownloadState.WAIT && !File(folder, "digest.zip").exists() }

        // A stop needs a running download, so the state is set to DOWNLOAD directly instead of
        // downloading.
        markDownloading(zip)
        list.pickInRow(zip, R.id.menu_download_stop)
        waitFor("the download stopped") { states()[zip] == DownloadState.STOP }
        list.pickInRow(zip, R.id.menu_download_remove)
        waitFor("the download removed") { states().isEmpty() }
    }

    @Test
    fun allDownloadsAreStartedHaveTheirFilesDeletedAreStoppedAndRemovedFromTheMenu() {
        val folder = downloadQueue(false, zip, image)
        val list = downloadList(2)
        // The bulk actions are chosen from the archive's row menu but apply to both downloads.
        list.pickInRow(zip, R.id.menu_download_start_all)
        waitFor("the finished files") { states().values.toList() == listOf(DownloadState.FINISH, DownloadState.FINISH) }
        // Both files land in the same download folder under their own names.
        assertEquals(setOf("digest.zip", "1001.png"), folder.list()!!.toSet())

        list.pickInRow(zip, R.id.menu_download_delete_all_files)
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the files deleted") { states().values.all { it == DownloadState.WAIT } && folder.list()!!.isEmpty() }

        markDownloading(zip, image)
        list.pickInRow(zip, R.id.menu_download_stop_all)
        waitFor("the downloads stopped") { states().values.all { it == DownloadState.STOP } }
        list.pickInRow(zip, R.id.menu_download_remove_all)
        waitFor("the downloads removed") { states().isEmpty() }
    }

    @Test
    fun aFinishedFileIsListedAsFinishedAndOpensByItsKind() {
        val audio = "http://www.broadcast.example/audio/7001.wav"
        // Queued with start set, so all three downloads finish before the list is shown.
        downloadQueue(true, image, audio, zip)
        val list = downloadList(3)
        val row = list.rowOf(image)
        assertEquals("100%", row.findViewById<TextView>(R.id.tvPercent).text.toString())
        assertEquals(MyApp.appContext.getLocalizedSpannable(gb, R.string.download_state_finish).toString(),
            row.findViewById<TextView>(R.id.tvDownloadState).text.toString())

        // Opens each file from its row menu and pops the intent that was started, one per address
        // in order.
        val opened = listOf(image, audio, zip).map { list.pickInRow(it, R.id.menu_download_open_file); shadowOf(list.context as MainActivity).nextStartedActivity }
        assertEquals(listOf(ShowImageActivity::class.java.name, MediaPlayerActivity::class.java.name), opened.take(2).map { it.component!!.className })
        assertEquals(Intent.ACTION_VIEW, opened[2].action)
        // The archive has no screen of its own, so it gets a view intent typed by its MIME type.
        assertEquals("application/zip", opened[2].type)
        assertTrue(opened[2].data.toString().endsWith("digest.zip"))

        // a row bound to a placeholder (a null item), as while a paged list loads, keeps no label or menu
        val placeholder = list.findViewHolderForAdapterPosition(0) as DownloadViewHolder
        // The adapter's own callback, read from its private field, is passed so only the null item
        // differs from a real bind.
        placeholder.bind(gb, 0, null, DownloadAdapter::class.java.getDeclaredField("downloadCallback").apply { isAccessible = true }.get(list.adapter) as DownloadFragment.DownloadActionListener)
        assertEquals("", placeholder.binding.tvFileName.text.toString())
        // With no item the menu icon gets no click listener.
        assertFalse(placeholder.binding.ivMenu.hasOnClickListeners())
    }

    @Test
    fun theMyPageStopsFollowingTheLanguageOnceRemoved() {
        val page = showPage(MyMhFragment.newInstance())
        // The view model is scoped to the activity, so it outlives the removed page and its
        // LiveData can still be inspected.
        val loaded = ViewModelProvider(page.requireActivity(), ViewModelFactories.settingsFactory())[SettingsViewModel::class.java].languageLoaded()
        // commitNow removes the page synchronously, so its observer is gone by the time of the
        // assert.
        page.parentFragmentManager.beginTransaction().remove(page).commitNow()
        assertFalse(loaded.hasObservers())
    }

    @Test
    fun backWithDownloadsRunningAsksBeforeStoppingThem() {
        downloadQueue(false, zip)
        markDownloading(zip)
        val main = openMainScreen()
        main.onBackPressed()
        // The confirmation is looked for only after two back presses.
        main.onBackPressed()
        val ask = shownDialog()
        // One download is running, so the message names the count 1.
        assertTrue(ask.findViewById<TextView>(android.R.id.message)!!.text.contains("1"))
        val exit = ask.getButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(MyApp.appContext.getLocalizedSpannable(gb, R.string.button_name_exit).toString(), exit.text.toString())
        exit.performClick()
        // Polls as time passes: the download must be stopped and the main screen finishing at
        // once.
        waitForAsTimePasses("the downloads stopped and the app closed") { states()[zip] == DownloadState.STOP && main.isFinishing }
    }

    @Test
    fun settingsShowTheVersionRefuseALanguageWithNothingStoredOfflineChangeItOnlineAndSwitchToTheNightTheme() {
        forgetStoredNews()
        val settings = myPage<SettingsFragment>(R.id.tvSettings, myPageOfTheMainScreen())
        val main = settings.requireActivity()
        fun text(id: Int) = settings.requireView().findViewById<TextView>(id).text.toString()
        assertEquals(MyApp.appContext.getLocalizedSpannable(gb, R.string.app_copyright).toString(), text(R.id.tvVersion))
        assertEquals(MyApp.appContext.getString(R.string.version_name), text(R.id.tvRealVersion))
        assertEquals(MyApp.appContext.getLocalizedSpannable(gb, R.string.elmeno_copyright).toString(), text(R.id.tvCopyright))

        // The network is saved before going offline so it can be restored for the online step.
        val network = MyApp.appContext.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // nothing of b5 is stored; the page takes only pressed (tapped) buttons
        val b5 = settings.requireView().findViewById<RadioButton>(R.id.rbB5)
        fun tapB5() { b5.isPressed = true; b5.performClick(); b5.isPressed = false }

        connect(null)
        tapB5()
        val refusal = shownDialog()
        assertEquals(MyApp.appContext.getLocalizedSpannable(gb, R.string.error_no_network_and_no_cached_language).toString(),
            refusal.findViewById<TextView>(android.R.id.message)!!.text.toString())
        refusal.dismiss()
        // After the refusal the GB button stays checked and the stored choice stays 0.
        assertTrue(settings.requireView().findViewById<RadioButton>(R.id.rbGb).isChecked)
        assertEquals(0, MyApp.appContext.getPrefInt("language_choice", -1))

        connect(network)
        tapB5()
        // The main screen finishing marks the restart in the chosen language.
        waitForAsTimePasses("the restart in the new language") { main.isFinishing }
        assertEquals(1, MyApp.appContext.getPrefInt("language_choice", -1))
        // The restart starts MainActivity again, with the choice now stored as 1.
        assertEquals(MainActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        settings.requireView().findViewById<View>(R.id.swtTheme).performClick()
        // Peeks without popping, so the restarted intent is still there for the next step.
        waitForAsTimePasses("the restart in the night theme") { shadowOf(main).peekNextStartedActivity() != null }
        val background = TypedValue()
        // The restarted activity is only created, enough to resolve its theme; the finally resets
        // the process-wide default night mode so later tests start in day mode.
        val uiMode = try {
            Robolectric.buildActivity(MainActivity::class.java, shadowOf(main).nextStartedActivity).create().get()
                .apply { theme.resolveAttribute(android.R.attr.windowBackground, background, true) }.resources.configuration.uiMode
        } finally { AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO) }
        // The night bits of the restarted activity's configuration must say night.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, uiMode and Configuration.UI_MODE_NIGHT_MASK)
        // the restarted main screen's theme gives it a dark window background
        assertTrue(background.type in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT && Color.luminance(background.data) < 0.2f)
    }
}
