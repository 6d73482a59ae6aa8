package org.elmeno.elmeno.ui

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.putPrefInt
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import org.elmeno.elmeno.R
import org.elmeno.elmeno.ui.detail.ArticleDetailActivity
import org.elmeno.elmeno.ui.news.HotNewsFragment
import org.elmeno.elmeno.ui.news.OtherNewsFragment
import org.elmeno.elmeno.ui.news.OtherNewsItemFragment
import org.elmeno.elmeno.ui.news.TodayNewsFragment
import org.elmeno.elmeno.vo.news.Article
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
import stubs.PortalServer
import java.util.Calendar

/** The news pages as MainActivity shows them, against the portal stand-in (gb site). */
@RunWith(RobolectricTestRunner::class)
class NewsPagesTest {
    private lateinit var main: MainActivity

    @Before
    fun openMain() {
        PortalServer.start()
        RuntimeEnvironment.getApplication().putPrefInt("language_choice", 0)
        main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.createIntent(RuntimeEnvironment.getApplication(), false, true)).setup().get()
        waitFor("the pages") { main.findViewById<View>(R.id.viewpager).visibility == View.VISIBLE }
    }

    private inline fun <reified F : Fragment> page(): F {
        var found: F? = null
        waitFor(F::class.java.simpleName) {
            found = (main.supportFragmentManager.fragments + main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments })
                .filterIsInstance<F>().firstOrNull { it.view != null && it.isResumed }
            found != null
        }
        return found!!
    }

    private fun Fragment.rows(count: Int): RecyclerView {
        val list = requireView().findViewById<RecyclerView>(R.id.rvNews)
        waitFor("$count rows") { list.visibility == View.VISIBLE && list.adapter?.itemCount == count && list.childCount > 0 }
        return list
    }

    private fun RecyclerView.tapFirstArticle() {
        val adapter = adapter!!
        val position = (0 until adapter.itemCount).first { adapter.getItemViewType(it) != R.layout.item_news_category }
        scrollToPosition(position)
        waitFor("row $position") { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun openedArticle() = shadowOf(main).nextStartedActivity.also {
        assertEquals(ArticleDetailActivity::class.java.name, it.component?.className)
    }.getStringExtra("current_id")

    @Test
    fun todaysListOpensTheReader_anotherDayShowsItsList_aDayWithoutArticlesSaysSo() {
        val today = page<TodayNewsFragment>()
        val list = today.rows(6)
        val kinds = (0 until 6).map { list.adapter!!.getItemViewType(it) }
        assertEquals(3, kinds.count { it == R.layout.item_news_category })
        list.tapFirstArticle()
        openedArticle().let { assertTrue(it, it!!.matches(Regex("gb-100[123]"))) }

        fun pick(daysAgo: Int) {
            today.requireView().findViewById<TextView>(R.id.tvToolbarTitle).performClick()
            val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
            val day = Calendar.getInstance().apply { add(Calendar.DATE, -daysAgo) }
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        pick(1)
        @Suppress("UNCHECKED_CAST") val shown = list.adapter as PagedListAdapter<Article, *>
        waitFor("yesterday's articles") {
            shown.currentList?.filter { it?.isSeparator == false }?.mapNotNull { it?.id }?.sorted() == listOf("gb-1004", "gb-1005", "gb-1006")
        }

        pick(5)
        val error = today.requireView().findViewById<TextView>(R.id.tvErrorMsg)
        waitFor("the empty day's message") { error.visibility == View.VISIBLE && error.text.isNotEmpty() }
    }

    @Test
    fun categoryTabsChipsAndListsOpenTheReader_hotTopicsShowTheirCards() {
        main.findViewById<BottomNavigationView>(R.id.btmNav).selectedItemId = R.id.navigation_category_other
        val others = page<OtherNewsFragment>()
        val tabs = others.requireView().findViewById<TabLayout>(R.id.tabs)
        waitFor("the tabs") { tabs.tabCount == 4 }

        page<OtherNewsItemFragment>().rows(3).tapFirstArticle()
        assertTrue(openedArticle()!!.startsWith("gb-"))

        others.requireView().findViewById<View>(R.id.ibMore).performClick()
        val chips = others.requireView().findViewById<RecyclerView>(R.id.rvCategories)
        waitFor("the chips") { chips.visibility == View.VISIBLE && chips.childCount == 4 }
        chips.getChildAt(3).performClick()
        waitFor("the hot-topics tab") { tabs.selectedTabPosition == 3 && chips.visibility == View.GONE }

        page<HotNewsFragment>().rows(3).tapFirstArticle()
        assertTrue(openedArticle()!!.startsWith("gb-"))
    }
}
