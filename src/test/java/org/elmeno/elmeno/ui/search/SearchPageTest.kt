/*
 * Drives SearchFragment, the third page of a fresh main screen, against PortalServer. The tests
 * cover a simple search in each language, advanced search through the gb and en forms, opening a
 * result, and a failed search followed by a retry. searchPage and the @After both call closePages,
 * so no earlier screen keeps loading while the next test runs. Results are read from the adapter's
 * paged list. titlesWhen scrolls to the last row on every round, so later pages are fetched until
 * the expected count is reached.
 */
package org.elmeno.elmeno.ui.search

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.search.SearchCategories
import app.ui.util.putPrefInt
import model.SearchItemEntity
import org.elmeno.elmeno.MyApp
import org.elmeno.elmeno.R
import org.elmeno.elmeno.ui.detail.ArticleDetailActivity
import org.elmeno.elmeno.ui.detail.Reader
import org.elmeno.elmeno.ui.detail.SubContentActivity
import org.elmeno.elmeno.ui.closePages
import org.elmeno.elmeno.ui.mainScreenPage
import org.elmeno.elmeno.ui.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.PortalServer
import viewmodel.ViewModelFactories
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class SearchPageTest {
    @Before
    fun startPortal() = PortalServer.start()

    @After
    fun close() = closePages()

    /** The search page as a fresh main screen in the language of [choice] (0 gb, 1 b5, 2 en) shows it: its third page. */
    private fun searchPage(choice: Int): SearchFragment {
        // Closes earlier screens first, so only the new screen is open under the changed language
        // preference.
        closePages()
        // The stored choice picks the site: 0 gb, 1 b5, 2 en.
        MyApp.appContext.putPrefInt("language_choice", choice)
        return mainScreenPage(2, SearchFragment::class.java)
    }

    private fun SearchFragment.list() = requireView().findViewById<RecyclerView>(R.id.rvSearch)

    /**
     * Before the first load the adapter's list is null; rows not yet loaded are null entries, and
     * filterNotNull drops them.
     */
    @Suppress("UNCHECKED_CAST")
    private fun SearchFragment.results(): List<SearchItemEntity> =
        ((list().adapter as SearchAdapter).currentList ?: emptyList<SearchItemEntity>()).filterNotNull()

    /**
     * The default button is the simple search; advanced searches pass their form's own button.
     */
    private fun SearchFragment.search(words: String, button: Int = R.id.acibSearch) {
        requireView().findViewById<EditText>(R.id.edtSearchContent).setText(words)
        requireView().findViewById<View>(button).performClick()
    }

    /** The titles listed once [count] results starting with [first] are there, scrolling down for the next pages. */
    private fun SearchFragment.titlesWhen(count: Int, first: String? = null): List<String> {
        // Scrolling to the last row on each round makes the paged list ask for its next page. The
        // condition holds only when the count is exact and, if given, the first title matches.
        waitFor("$count results") {
            list().adapter!!.itemCount.takeIf { it > 0 }?.let { list().scrollToPosition(it - 1) }
            results().size == count && (first == null || results().first().spTitle == first)
        }
        return results().map { it.spTitle }
    }

    @Test
    fun simpleSearchInEachLanguageListsEveryPageOfResultsAndAnEmptyFieldSendsNothing() {
        val page = searchPage(0)
        page.search("  ")
        // A field of spaces only leaves the view model's paged list unset, so no search is sent.
        assertNull(ViewModelProvider(page, ViewModelFactories.searchFactory())[SearchViewModel::class.java].pagedList.value)

        page.search("示例")
        // Each language expects the same nine results, each with its own first title.
        page.titlesWhen(9, "春季花展在城中公园开幕")
        searchPage(1).apply { search("示例") }.titlesWhen(9, "春季花展在城中公園開幕")
        searchPage(2).apply { search("sample") }.titlesWhen(9, "Spring flower show opens in the city park")
    }

    @Test
    fun advancedSearchSendsDatesCategoryFieldsAndExcludedWordsInChineseAndInEnglish() {
        // Reloads the categories from the portal. The spinner is set by a key's index, so the wait
        // for a known key must come before the selection.
        SearchCategories.reload(true)
        waitFor("the portal's categories") { "社会" in SearchCategories.getCategoriesGb() }
        val today = LocalDate.now()

        val gb = searchPage(0)
        gb.requireView().findViewById<View>(R.id.ibMore).performClick()
        with(gb.requireView()) {
            findViewById<Spinner>(R.id.spnGbLanmu).setSelection(SearchCategories.getCategoriesGb().keys.indexOf("社会"))
            findViewById<Spinner>(R.id.spnGbZiciWeiYu).setSelection(1)
            findViewById<RadioButton>(R.id.rbGbSearchCriteria1).isChecked = true
            findViewById<View>(R.id.ivGbSearchStartDate).performClick()
            // DatePicker months count from 0, so monthValue - 1. The wait then expects LocalDate's
            // text, for example 2 → "-02-".
            val start = today.minusDays(3)
            (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
                datePicker.updateDate(start.year, start.monthValue - 1, start.dayOfMonth)
                getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }
            waitFor("the picked start date") { findViewById<EditText>(R.id.edtGbStartDate).text.toString() == start.toString() }
            findViewById<EditText>(R.id.edtGbEndDate).setText(today.toString())
            findViewById<EditText>(R.id.edtGbExclude).setText("图书馆")
        }
        // Four words, one excluded word, a category, a field choice and a three-day date range
        // together must narrow the list to a single title.
        gb.search("志愿者 新建 丰收 春季", R.id.btnGbAdvancedSearch)
        assertEquals(listOf("志愿者清理河岸垃圾"), gb.titlesWhen(1))

        val en = searchPage(2)
        with(en.requireView()) {
            // The English form takes a range from 7 to 5 days ago. Only two "opens" titles fall
            // inside it, expected in this order.
            findViewById<CheckBox>(R.id.chkDateRange).isChecked = true
            findViewById<EditText>(R.id.edtEnStartDate).setText(today.minusDays(7).toString())
            findViewById<EditText>(R.id.edtEnEndDate).setText(today.minusDays(5).toString())
        }
        en.search("opens", R.id.btnEnAdvancedSearch)
        assertEquals(listOf("New bridge opens to traffic", "Painting exhibition by children opens"), en.titlesWhen(2))
    }

    @Test
    fun aResultTheReaderCanShowOpensInTheReaderAndIsMarkedVisited_anyOtherPageOpensAsAWebPage() {
        val page = searchPage(0)
        page.search("志愿者")
        page.titlesWhen(1)
        val row = page.list().findViewHolderForAdapterPosition(0)!!.itemView
        row.performClick()

        val activity = shadowOf(page.requireActivity())
        waitFor("the reader") { activity.peekNextStartedActivity() != null }
        val intent = activity.nextStartedActivity
        assertEquals(ArticleDetailActivity::class.java.name, intent.component!!.className)
        assertEquals(ArticleDetailActivity.Source.SOURCE_SEARCH, intent.getSerializableExtra("source"))
        // The id follows the "$name-$id" key form, here the gb site.
        assertEquals("gb-1005", intent.getStringExtra("current_id"))
        // Reader opens the same intent that was started, and waits until its page holds the
        // result's title.
        val reader = Reader()
        val shown = reader.open(intent)
        reader.waitFor("the result in the reader") { reader.page(shown).contains("志愿者清理河岸垃圾") }
        // A visited row shows its title view disabled.
        waitFor("the visited mark") {
            page.list().findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.tvTitle)?.isEnabled == false
        }

        // This result opens as a plain web page in SubContentActivity instead of the reader.
        page.search("广播")
        page.titlesWhen(1, "晨间广播：一周新闻回顾")
        page.list().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor("the web page") { activity.peekNextStartedActivity() != null }
        assertEquals(SubContentActivity::class.java.name, activity.nextStartedActivity.component!!.className)
    }

    @Test
    fun aFailedSearchShowsTheRetryRowAndRetryLoadsTheResults() {
        val page = searchPage(0)
        // Stopping the server makes the first load fail. The finally restarts it even if the wait
        // times out, so the retry and later tests can reach the portal.
        PortalServer.stop()
        val retry = try {
            page.search("示例")
            waitFor("the retry row") { page.requireView().findViewById<Button>(R.id.btnRetry)?.visibility == View.VISIBLE }
            page.requireView().findViewById<Button>(R.id.btnRetry)
        } finally {
            PortalServer.start()
        }
        retry.performClick()
        assertEquals(9, page.titlesWhen(9).size)
    }
}
