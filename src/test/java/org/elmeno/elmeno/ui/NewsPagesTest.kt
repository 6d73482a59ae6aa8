/*
 * Drives MainActivity's news pages on the gb site against PortalServer. It covers the today list
 * and its date picker, the category tabs, chips and hot topics, saving days for offline reading,
 * and reloading a page that failed offline. Each test starts with stored news forgotten and a
 * fresh main screen, and closes the pages afterwards so none keeps working into the next test.
 * Helpers wait for fragments and rows, tap rows, and read the Intent the activity started to learn
 * which article opened. The waits run the main looper until a condition holds or 20 seconds pass.
 */
package org.elmeno.elmeno.ui

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.article.cache.TodayNewsCategoryEntity
import app.media.DateUtils
import app.repo.NewsRepository
import app.ui.util.getContextLanguage
import app.ui.util.putPrefInt
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.runBlocking
import org.elmeno.elmeno.R
import org.elmeno.elmeno.ui.detail.ArticleDetailActivity
import org.elmeno.elmeno.ui.news.HotNewsFragment
import org.elmeno.elmeno.ui.news.HotNewsViewHolder
import org.elmeno.elmeno.ui.news.NewsCommonViewHolder
import org.elmeno.elmeno.ui.news.OtherNewsFragment
import org.elmeno.elmeno.ui.news.OtherNewsItemFragment
import org.elmeno.elmeno.ui.news.TodayNewsFragment
import org.elmeno.elmeno.vo.news.Article
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.PortalServer
import java.util.Calendar

/** The news pages as MainActivity shows them, against the portal stand-in (gb site). */
@RunWith(RobolectricTestRunner::class)
class NewsPagesTest {
    private lateinit var main: MainActivity

    @Before
    fun openMain() {
        PortalServer.start()
        // Must come before the main screen opens, so the repository, database and HTTP client are
        // built anew instead of serving lists earlier tests stored.
        forgetStoredNews()
        // 0 is the value stored when the gb language button is chosen, as ProgramStartTest checks.
        RuntimeEnvironment.getApplication().putPrefInt("language_choice", 0)
        main = openMainScreen()
    }

    @After
    fun close() = closePages()

    /**
     * Waits for the first fragment of type F that has a view and is resumed. The resumed check
     * passes over pager pages that exist but are not current.
     */
    private inline fun <reified F : Fragment> page(): F {
        var found: F? = null
        waitFor(F::class.java.simpleName) {
            // Searches the activity's fragments and their direct children only; fragments nested
            // deeper are not found.
            found = (main.supportFragmentManager.fragments + main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments })
                .filterIsInstance<F>().firstOrNull { it.view != null && it.isResumed }
            found != null
        }
        return found!!
    }

    private fun Fragment.rows(count: Int): RecyclerView {
        val list = requireView().findViewById<RecyclerView>(R.id.rvNews)
        // Waits until the list is visible, its adapter reports exactly count items and at least
        // one row is laid out; any other count keeps waiting until the timeout.
        waitFor("$count rows") { list.visibility == View.VISIBLE && list.adapter?.itemCount == count && list.childCount > 0 }
        return list
    }

    /** The first row whose view type is [wanted], scrolled into view. */
    private fun RecyclerView.firstRow(wanted: (Int) -> Boolean): RecyclerView.ViewHolder {
        val adapter = adapter!!
        // first throws NoSuchElementException when no row has a matching view type.
        val position = (0 until adapter.itemCount).first { wanted(adapter.getItemViewType(it)) }
        // Scrolling comes first because findViewHolderForAdapterPosition returns null for a
        // position with no bound view.
        scrollToPosition(position)
        waitFor("row $position") { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!
    }

    private fun RecyclerView.tapFirstArticle() {
        // Category header rows are skipped, so the first article row of any other layout is
        // tapped.
        firstRow { it != R.layout.item_news_category }.itemView.performClick()
    }

    /** A row bound to a placeholder (a null item), as while a paged list loads, shows and opens nothing. */
    private fun RecyclerView.placeholderRowOpensNothing() {
        // Header and large-picture rows are skipped; the row found must be a NewsCommonViewHolder
        // or a HotNewsViewHolder, or the cast fails.
        val row = firstRow { it != R.layout.item_news_category && it != R.layout.item_news_large_picture }
        val gb = main.getContextLanguage()
        // The title view is taken first, then the row is rebound at position 0 with a null item,
        // as a paged list does for a placeholder.
        val title = if (row is NewsCommonViewHolder) row.binding.tvTitle.also { row.bind(gb, 0, null) { _, _ -> } }
            else (row as HotNewsViewHolder).binding.tvRdztName.also { row.bind(gb, 0, null) { } }
        row.itemView.performClick()
        assertEquals("", title.text.toString())
        // nextStartedActivity pops started Intents, and earlier taps were already consumed by
        // openedArticle, so null here means this click started nothing.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    /**
     * Pops the next started Intent, asserts it targets ArticleDetailActivity and returns its
     * current_id extra.
     */
    private fun openedArticle() = shadowOf(main).nextStartedActivity.also {
        assertEquals(ArticleDetailActivity::class.java.name, it.component?.className)
    }.getStringExtra("current_id")

    /**
     * Tapping the toolbar title opens a DatePickerDialog. The helper sets it to today minus
     * daysAgo on the local calendar and confirms, e.g. daysAgo 1 picks yesterday.
     */
    private fun TodayNewsFragment.pick(daysAgo: Int) {
        requireView().findViewById<TextView>(R.id.tvToolbarTitle).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        val day = Calendar.getInstance().apply { add(Calendar.DATE, -daysAgo) }
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Suppress("UNCHECKED_CAST")
    private fun RecyclerView.articles() = (adapter as PagedListAdapter<Article, *>).currentList?.filterNotNull()?.filter { !it.isSeparator }

    @Test
    fun todaysListOpensTheReader_anotherDayShowsItsList_aDayWithoutArticlesSaysSo() {
        val today = page<TodayNewsFragment>()
        // Four rows, two of them category headers, leave two article rows.
        val list = today.rows(4)
        val kinds = (0 until 4).map { list.adapter!!.getItemViewType(it) }
        assertEquals(2, kinds.count { it == R.layout.item_news_category })
        list.tapFirstArticle()
        // The opened id must be gb-1001 or gb-1002; the id itself is the failure message.
        openedArticle().let { assertTrue(it, it!!.matches(Regex("gb-100[12]"))) }
        list.placeholderRowOpensNothing()

        today.pick(1)
        // One day back lists exactly one article, gb-1003.
        waitFor("yesterday's article") { list.articles()?.map { it.id } == listOf("gb-1003") }

        // Eight days back has no articles, so the error text must appear.
        today.pick(8)
        val error = today.requireView().findViewById<TextView>(R.id.tvErrorMsg)
        waitFor("the empty day's message") { error.visibility == View.VISIBLE && error.text.isNotEmpty() }
    }

    @Test
    fun categoryTabsChipsAndListsOpenTheReader_hotTopicsShowTheirCards() {
        main.findViewById<BottomNavigationView>(R.id.btmNav).selectedItemId = R.id.navigation_category_other
        val others = page<OtherNewsFragment>()
        val tabs = others.requireView().findViewById<TabLayout>(R.id.tabs)
        // Four tabs; index 3 is the hot-topics tab that the fourth chip selects further down.
        waitFor("the tabs") { tabs.tabCount == 4 }

        // the category pages belong to the category page, not to the activity it is shown in
        assertTrue(page<OtherNewsItemFragment>().parentFragment is OtherNewsFragment)
        page<OtherNewsItemFragment>().rows(3).tapFirstArticle()
        assertTrue(openedArticle()!!.startsWith("gb-"))

        // ibMore shows the category chips; clicking the fourth chip must select tab 3 and hide the
        // chips again.
        others.requireView().findViewById<View>(R.id.ibMore).performClick()
        val chips = others.requireView().findViewById<RecyclerView>(R.id.rvCategories)
        waitFor("the chips") { chips.visibility == View.VISIBLE && chips.childCount == 4 }
        chips.getChildAt(3).performClick()
        waitFor("the hot-topics tab") { tabs.selectedTabPosition == 3 && chips.visibility == View.GONE }

        val hot = page<HotNewsFragment>().rows(3)
        hot.tapFirstArticle()
        assertTrue(openedArticle()!!.startsWith("gb-"))
        hot.placeholderRowOpensNothing()
    }

    @Test
    fun chosenDaysAreSavedWithProgress_openWithoutTheNetwork_clearingRemovesThem() {
        val today = page<TodayNewsFragment>()
        val list = today.rows(4)
        val menu = today.requireView().findViewById<Toolbar>(R.id.toolbar).menu
        menu.performIdentifierAction(R.id.menu_save_today_news, 0)
        // The longest choice, "The last 7 day(s)": every one of the seven days before today is stored.
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 0)
        // After the choice, the latest dialog is the progress dialog; its bar must be at 100 once
        // the dialog closes.
        val progress = ShadowDialog.getLatestDialog()
        val bar = progress.findViewById<ProgressBar>(R.id.pbCategory)
        waitFor("the last day saved") { !progress.isShowing }
        assertEquals(100, bar.progress)
        val todayKey = TodayNewsCategoryEntity("gb", DateUtils.getDateStringOffset(0), null, null).key
        val gb = RuntimeEnvironment.getApplication().getContextLanguage()
        // Asks the repository for the gb day entries it would clear, given today's key. Both sides
        // are sorted, so only the set of dates counts: offsets -1 to -7.
        val stored = { runBlocking { NewsRepository.getInstance().getCategoriesForClearing(gb, todayKey) }.map { it.dateString } }
        assertEquals((1..7).map { DateUtils.getDateStringOffset(-it) }.sorted(), stored().sorted())

        // With the server stopped, day seven can only come from storage, so its single article
        // must be marked isCached. The finally restarts the server even if the wait fails.
        PortalServer.stop()
        try {
            today.pick(7)
            waitFor("the seventh day's stored article") { list.articles()?.let { it.size == 1 && it.all { a -> a.isCached } } == true }
        } finally {
            PortalServer.start()
        }

        menu.performIdentifierAction(R.id.menu_clear_today_news, 0)
        // Waits for a showing AlertDialog other than the progress dialog, which is the clearing
        // question, before pressing its positive button.
        waitFor("the question") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { it != progress && it.isShowing } == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The clear must remove every stored day, so the same query comes back empty.
        waitFor("the saved days cleared") { stored().isEmpty() }
    }

    @Test
    fun aCategoryPageThatFailedOfflineLoadsWhenThePagerTimerReloadsThePages() {
        // Stopping the server before the category page first loads makes that load fail and show
        // its error.
        PortalServer.stop()
        try {
            main.findViewById<BottomNavigationView>(R.id.btmNav).selectedItemId = R.id.navigation_category_other
            val error = page<OtherNewsItemFragment>().requireView().findViewById<TextView>(R.id.tvErrorMsg)
            waitFor("the offline error") { error.visibility == View.VISIBLE && error.text.isNotEmpty() }
        } finally {
            PortalServer.start()
        }
        // What the pager timer MainActivity starts once connected runs every ten minutes.
        (main.findViewById<ViewPager2>(R.id.viewpager).adapter as MainActivity.CategoryPagerAdapter).reloadAll()
        page<OtherNewsItemFragment>().rows(3)
    }
}
