/*
 * Drives the article reader through each kind of link it handles, and checks which screen each
 * link starts. A tap on a link is imitated by calling the web view client's URL override directly.
 * Reader supplies the seeded articles and the polling. setUp points document-tree access at a
 * folder under the app's files, so downloads land where the test can read them. The first test
 * walks images, a radio page, an archive through its download cases, an ordinary page and an
 * English article in one sequence, so later steps rely on the records and files that earlier steps
 * leave. The second test covers the linked-page browser's save and tree-picking menu items.
 */
package org.elmeno.elmeno.ui.detail

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.viewpager2.widget.ViewPager2
import app.article.cache.ArticleDetailEntity
import app.media.DateUtils
import app.media.ResourceStrings
import app.model.GZippedData
import app.model.ImageInfo
import app.model.ImageUrl
import app.repo.DownloadRepository
import app.repo.valuesUntil
import app.search.LanguageConfig
import app.ui.util.putPrefInt
import kotlinx.coroutines.runBlocking
import org.elmeno.elmeno.MyApp
import org.elmeno.elmeno.R
import org.elmeno.elmeno.db.NewsDb
import org.elmeno.elmeno.ui.connect
import org.elmeno.elmeno.ui.images.ShowImagesActivity
import org.elmeno.elmeno.ui.mymh.download.DownloadState
import org.elmeno.elmeno.ui.player.MediaPlayerActivity
import org.elmeno.elmeno.vo.news.Category
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import permission.PermissionList
import stubs.FolderDocumentsProvider
import util.file.DocumentTreeAccess
import java.io.File
import java.util.Date
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class ArticleLinksTest {
    /**
     * Holds the language, today's category and the seeding and polling helpers shared with the
     * other reader tests.
     */
    private val reader = Reader()
    /**
     * A getter, so the path is built from the current app context on each read; the download step
     * later looks for its file under Sampleapp/Download inside this folder.
     */
    private val folder get() = File(MyApp.appContext.filesDir, "tree")

    @Before
    fun setUp() {
        reader.start()
        // The provider's root URI becomes the tree that downloads are written to, so every test in
        // this class saves into the folder above.
        DocumentTreeAccess.setTreeRoot(FolderDocumentsProvider.install(folder).toString())
    }

    @Test
    fun linksOfAnArticleGoToTheGalleryThePlayerTheDownloadsOrTheLinkedPageBrowser() {
        // The returned ids carry the language prefix the reader expects; ids[0] and ids[1] are the
        // first two articles of today's list.
        val ids = reader.seed()
        val activity = reader.open(ArticleDetailActivity.createIntent(reader.context, ArticleDetailActivity.Source.SOURCE_CATEGORY,
            ids[0], reader.todayCategory, true, reader.today))
        // Articles load asynchronously, so the test polls the HTML last handed to the web view
        // until the title appears in it.
        reader.waitFor("article") { reader.page(activity).contains(reader.title(ids[0])) }
        val webView = activity.findViewById<WebView>(R.id.webView)
        // Calls the override hook as the WebView would on a link tap; the returned Boolean is
        // ignored, and only the activity started matters.
        val click = { url: String -> shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url) }
        // Pops the next started intent from the shadow, so each call returns a fresh intent or
        // null.
        val started = { shadowOf(activity).nextStartedActivity }

        click(reader.gb.url + "/images/1001.png")
        started().let {
            assertEquals(ShowImagesActivity::class.java.name, it.component!!.className)
            // The tapped picture is the first in the article, so the gallery opens at position 0.
            assertEquals(0, it.getIntExtra("position", -1))
            val images = it.getParcelableArrayListExtra<ImageInfo>("image_page_list")!!
            assertEquals(ImageUrl(reader.gb.url + "/images/1001.png", ""), images[0].imageUrl)
            // Each description is a numbered prefix followed by the article title, one per picture
            // in the article, two here.
            assertEquals(listOf("图1：", "图2：").map { d -> d + reader.title(ids[0]) }, images.map { d -> d.description })
        }

        // In a table, a picture without a link after a linked one has no large image of its own.
        val table = "<table><tr><td><a href=\"/images/1001.png\"><img src=\"/images/1001s.png\"/></a></td>" +
            "<td><img src=\"/images/1002.png\"/></td></tr></table>"
        // The entity takes the bare id and the language separately, so the prefix is stripped: an
        // id such as gb-X is stored as X with "gb".
        val detail = ArticleDetailEntity(ids[1].removePrefix("gb-"), "gb", reader.title(ids[1]), null, null, null,
            GZippedData(table), reader.today, null, null)
        // The insert runs on its own thread and is joined, so the row is stored before the reader
        // opens the article.
        thread { NewsDb.getDatabase(false).getDetailArticleDao().insert(detail) }.join()
        val tabled = reader.open(ArticleDetailActivity.createIntent(reader.context, ArticleDetailActivity.Source.SOURCE_CATEGORY,
            ids[1], reader.todayCategory, true, reader.today))
        // The table's second picture name appearing in the page shows the replaced HTML was
        // rendered rather than the earlier copy.
        reader.waitFor("article with a table") { reader.page(tabled).contains("1002.png") }
        val tabledView = tabled.findViewById<WebView>(R.id.webView)
        // Tapping the unlinked picture still opens the gallery over both pictures of the table.
        shadowOf(tabledView).webViewClient.shouldOverrideUrlLoading(tabledView, reader.gb.url + "/images/1002.png")
        assertEquals(listOf(reader.gb.url + "/images/1001.png", ""), shadowOf(tabled).nextStartedActivity
            .getParcelableArrayListExtra<ImageInfo>("image_page_list")!!.map { it.imageUrl.largeImageUrl })

        // A radio page asks whether to play or download; playing opens the player on its radio XML.
        val radioPage = Regex("href=\"(http://www\\.broadcast\\.example/[^\"]+\\.html)\"").find(reader.page(activity))!!.groupValues[1]
        click(radioPage)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var player: Intent? = null
        // The intent is kept inside the poll because started() pops it, and a second call would
        // return null.
        reader.waitFor("player") { started()?.also { player = it } != null }
        player!!.let {
            assertEquals(MediaPlayerActivity::class.java.name, it.component!!.className)
            // The player is given an XML address on another host, not the .html page that was
            // tapped.
            assertEquals("http://app.broadcast.example/radio/7001.xml", it.getStringExtra("media_url"))
        }

        // An archive is queued and downloaded into the picked tree; once there, it can be downloaded
        // again; with its record but no file, it is a duplicate.
        val zip = "http://package.portal.example/files/digest.zip"
        val file = File(folder, "Sampleapp/Download/digest.zip")
        // With no record yet, the tap queues and starts the download without asking.
        click(zip)
        reader.waitFor("download") { file.length() > 0 }
        // Emptying the file keeps it present, which sends the next tap down the ask-first path,
        // and makes the next wait end only once the second download rewrites it.
        file.writeBytes(ByteArray(0))
        // The file now exists, so the tap asks first; the positive button downloads it again.
        click(zip)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        reader.waitFor("download again") { file.length() > 0 }
        // With the file gone but its record kept, the next tap is refused with a toast instead of
        // a download.
        file.delete()
        click(zip)
        // The toast text is looked up in the GB language the reader runs in.
        val duplicate = ResourceStrings.getString(reader.context, "gb", R.string.file_is_exist_or_in_queue)
        reader.waitFor("duplicate notice") { ShadowToast.getTextOfLatestToast()?.toString() == duplicate }

        // Confirmed offline, downloading again waits for the network instead of starting.
        file.writeBytes(ByteArray(0))
        click(zip)
        // The current network is saved so it can be restored after the offline step.
        val online = reader.context.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        shadowOf(reader.context as Application).grantPermissions(*PermissionList.storagePermissions)
        connect(null)
        // Idling the main looper lets the connection change and the pending work settle before the
        // dialog is confirmed.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Checks the repository record, not the disk: the archive's row must be stored in the WAIT
        // state, compared by ordinal as it is stored.
        reader.waitFor("waiting download") { runBlocking { DownloadRepository.getInstance().loadAllDownloadBySync() }
            .any { it.fileUrl == zip && it.downloadState == DownloadState.WAIT.ordinal } }
        // Restores the saved network so the remaining steps run online.
        connect(online)

        // Any other page opens in the linked-page browser, which shows and shares it.
        val page = reader.gb.url + reader.repo.getArticleById(ids[1]).valuesUntil { true }.last().articleHtmlUrl
        click(page)
        // Robolectric does not launch started activities itself, so the started intent is fed to a
        // new browser activity by hand.
        val browser = Robolectric.buildActivity(SubContentActivity::class.java, started()).setup().get()
        assertEquals(page, shadowOf(browser.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        browser.onOptionsItemSelected(RoboMenuItem(R.id.menu_share))
        // Sharing starts a chooser; the actual share intent is its EXTRA_INTENT, carrying the page
        // address as text.
        val shared = shadowOf(browser).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(page, shared.getStringExtra(Intent.EXTRA_TEXT))

        // An English article's pictures come from its image containers: the first opens the gallery on the first of two.
        reader.context.putPrefInt("language_choice", LanguageConfig.Language.LANGUAGE_EN.ordinal)
        // The intent comes from search with an English category built for today's date, after the
        // language preference is switched to English.
        val english = reader.open(ArticleDetailActivity.createIntent(reader.context, ArticleDetailActivity.Source.SOURCE_SEARCH, "en-5001",
            Category("en", "jinriwenzhang", "Today", DateUtils.buildArticleUrl(Date(), "en"), null, "1"),
            todayString = DateUtils.formatDate(Date(), DateUtils.slashFormat)))
        reader.waitFor("English article") { reader.page(english).contains("Spring flower show opens in the city park") }
        val englishView = english.findViewById<WebView>(R.id.webView)
        // Taps the first picture's address as found in the English article.
        shadowOf(englishView).webViewClient.shouldOverrideUrlLoading(englishView, "https://en.newsportal.example/images/5001.png")
        val gallery = Robolectric.buildActivity(ShowImagesActivity::class.java, shadowOf(english).nextStartedActivity).setup().get()
        val indicator = gallery.findViewById<TextView>(R.id.tvIndicator)
        // "1/2" means the first of two pictures is showing; the indicator updates asynchronously.
        reader.waitFor("the first of two pictures") { indicator.text.toString() == "1/2" }
        // A fake drag of 60% of the pager width to the left passes the halfway point, so the pager
        // settles on the next page.
        gallery.findViewById<ViewPager2>(R.id.imagePager).run { beginFakeDrag(); fakeDragBy(-width * 0.6f); endFakeDrag() }
        reader.waitFor("the second picture") { indicator.text.toString() == "2/2" }
        // English descriptions use a numbered "Picture n:" prefix before the article title.
        assertEquals("Picture 2: Spring flower show opens in the city park", gallery.findViewById<TextView>(R.id.tvImageDescription).text.toString())
    }

    @Test
    fun theBrowserSavesAPageOnlyOnceLoadedAndPicksTheSavingTree() {
        // Right after setup nothing has finished loading, which is the state the save check needs.
        val page = reader.gb.url + "/"
        val browser = Robolectric.buildActivity(SubContentActivity::class.java,
            SubContentActivity.createIntent(reader.context, articleUrl = page, articleTitle = "")).setup().get()
        // Saving before the page has loaded is refused with a toast instead of writing anything.
        browser.onOptionsItemSelected(RoboMenuItem(R.id.menu_save))
        assertEquals(ResourceStrings.getString(reader.context, "gb", R.string.save_after_page_loaded_over),
            ShadowToast.getTextOfLatestToast().toString())

        browser.onOptionsItemSelected(RoboMenuItem(R.id.menu_select_saving_path))
        // The tree picker is started for a result, so it is read from the shadow's
        // started-for-result record.
        val picker = shadowOf(browser).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.action)
        // A provider over a second folder supplies the tree returned by the picker.
        val tree = FolderDocumentsProvider.install(File(MyApp.appContext.filesDir, "other"))
        shadowOf(browser).receiveResult(picker, Activity.RESULT_OK, Intent().setData(tree))
        // The picked tree's URI is stored under TREE_ROOT in the default preferences.
        assertEquals(tree.toString(), PreferenceManager.getDefaultSharedPreferences(reader.context).getString("TREE_ROOT", ""))
    }
}
