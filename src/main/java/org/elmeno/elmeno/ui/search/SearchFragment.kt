/*
 * Runs searches against the site of the context's language and shows paged results. A query string
 * is built either from the search bar alone or from the language's advanced panel. It is appended
 * to the site's simple or advanced search URL and handed to the view model through startSearch,
 * which empties the old results before the new search. The view model's paged list feeds the
 * adapter, and its network state drives the adapter's retry row. A tapped result opens in the
 * article reader when its URL parses and both lookups succeed; otherwise it opens as a web page.
 */
package org.elmeno.elmeno.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.media.ArticleHtmlParser
import app.media.DateUtils
import app.model.SearchEngine
import app.search.SearchCategories
import app.threading.MainExecutors
import app.ui.util.getContextLanguage
import app.ui.util.hideSoftKeyboard
import app.ui.util.pickDate
import app.ui.util.toggleVisibility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.SearchItemEntity
import org.elmeno.elmeno.databinding.FragmentSearchBinding
import org.elmeno.elmeno.ui.detail.ArticleDetailActivity
import org.elmeno.elmeno.ui.detail.SubContentActivity
import org.elmeno.elmeno.vo.news.Category
import java.util.Date

/**
 * The search page: a search bar, an advanced panel per site language and the paged results.
 */
class SearchFragment : Fragment() {
    private val viewModel: SearchViewModel by viewModels(ownerProducer = FragmentProvider(this), factoryProducer = SearchViewModelFactoryProvider)
    private lateinit var binding: FragmentSearchBinding
    private lateinit var adapter: SearchAdapter
    lateinit var language: SearchEngine

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        language = context.getContextLanguage()
        binding = FragmentSearchBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Row taps open the result, and the adapter's retry callback calls viewModel.retry.
        adapter = SearchAdapter(language, { _, item -> openResult(item) }, { viewModel.retry() })
        binding.searchResults.adapter = adapter
        showResults()
        viewModel.networkState.observe(viewLifecycleOwner) { adapter.setNetworkState(it) }

        val bar = binding.inlineSearchBar
        bar.acibSearch.setOnClickListener { simpleSearch() }
        // The listener returns true only for the search action, so other editor actions keep their
        // default handling.
        bar.edtSearchContent.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_SEARCH).also { if (it) simpleSearch() }
        }
        bar.ibMore.setOnClickListener { binding.searchAdvancedLayout.toggleVisibility() }
        setupAdvancedPanel()
    }

    private fun keywords(): String = binding.inlineSearchBar.edtSearchContent.text.toString().trim()

    /** Sends the words as the site's simple search form; an empty field sends nothing. */
    private fun simpleSearch() {
        val words = keywords()
        if (words.isEmpty()) return
        // The site named en takes the simple query form, and every other site takes the advanced
        // form with no options; both go to language.searchUrl.
        startSearch(
            if (language.name == "en") SearchCategories.SimpleSearchQuery(words).toQueryString(false, false, false)
            else SearchCategories.AdvancedSearchQuery(words).toQueryString(false)
        )
    }

    private fun showResults() = viewModel.pagedList.observe(viewLifecycleOwner) { adapter.submitList(it) }

    /**
     * Clears the last results, then searches once the clearing has run on the same executor. The
     * list stops following the last query meanwhile, or the emptied table makes it fetch its first
     * page again.
     */
    private fun startSearch(query: String, baseUrl: String = language.searchUrl) {
        hideAdvancedPanel()
        binding.root.hideSoftKeyboard()
        viewModel.pagedList.removeObservers(viewLifecycleOwner)
        viewModel.refresh()
        // The inner post returns to the main thread, where the view model is called and where
        // LiveData observe must run.
        MainExecutors.serialExecutor.execute {
            MainExecutors.mainExecutor.execute {
                viewModel.search(baseUrl + query)
                // The posted task can run after the view is gone, when viewLifecycleOwner would
                // throw, so the list is observed again only if a view still exists.
                if (view != null) showResults()
            }
        }
    }

    private fun Spinner.fill(options: Map<String, String>) {
        // The spinner shows the map's keys, and selectedId returns the value at the same position.
        this.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, options.keys.toList())
    }

    /** A tap on the calendar icon picks a day and puts it into [field] as yyyy-MM-dd. */
    private fun ImageView.picksDateFor(field: EditText) = setOnClickListener {
        // Each pick starts from today, not from the field's current text.
        context.pickDate(Date()) { field.setText(DateUtils.formatDate(it, DateUtils.isoDateFormat)) }
    }

    /**
     * Keys and values of one map iterate in the same order, so position 2 maps to the third value.
     * A position outside the values, such as -1 for no selection, gives an empty string.
     */
    private fun Spinner.selectedId(options: Map<String, String>): String = options.values.toList().getOrElse(selectedItemPosition) { "" }

    /** Shows the panel of the site's language; the Chinese sites offer the lists of SearchCategories. */
    private fun setupAdvancedPanel() {
        // Only the matching panel is made visible. The gb and b5 panels send the advanced form to
        // advanceSearchUrl; every other language sends a simple form with date options to
        // searchUrl.
        when (language.name) {
            "gb" -> with(binding.inlineSearchGb) {
                root.visibility = View.VISIBLE
                spnGbLanmu.fill(SearchCategories.getCategoriesGb())
                spnGbZiciWeiYu.fill(SearchCategories.getSearchFieldsGb())
                ivGbSearchStartDate.picksDateFor(edtGbStartDate)
                ivGbSearchEndDate.picksDateFor(edtGbEndDate)
                btnGbCancelAdvancedSearch.setOnClickListener { hideAdvancedPanel() }
                btnGbAdvancedSearch.setOnClickListener {
                    advancedSearch(
                        edtGbStartDate.text.toString(), edtGbEndDate.text.toString(), rbGbSearchCriteria1.isChecked,
                        edtGbExclude.text.toString(), spnGbLanmu.selectedId(SearchCategories.getCategoriesGb()),
                        spnGbZiciWeiYu.selectedId(SearchCategories.getSearchFieldsGb())
                    )
                }
            }
            "b5" -> with(binding.inlineSearchB5) {
                root.visibility = View.VISIBLE
                categorySpinner.fill(SearchCategories.getCategoriesB5())
                wordPositionSpinner.fill(SearchCategories.getSearchFieldsB5())
                startDateIcon.picksDateFor(startDateEdit)
                endDateIcon.picksDateFor(endDateEdit)
                cancelAdvancedSearchButton.setOnClickListener { hideAdvancedPanel() }
                advancedSearchButton.setOnClickListener {
                    advancedSearch(
                        startDateEdit.text.toString(), endDateEdit.text.toString(), criteriaRadio1.isChecked,
                        excludeEdit.text.toString(), categorySpinner.selectedId(SearchCategories.getCategoriesB5()),
                        wordPositionSpinner.selectedId(SearchCategories.getSearchFieldsB5())
                    )
                }
            }
            else -> with(binding.inlineSearchEn) {
                root.visibility = View.VISIBLE
                ivEnSearchStartDate.picksDateFor(edtEnStartDate)
                ivEnSearchEndDate.picksDateFor(edtEnEndDate)
                btnEnCancelAdvancedSearch.setOnClickListener { hideAdvancedPanel() }
                btnEnAdvancedSearch.setOnClickListener {
                    val words = keywords()
                    // Keywords are required here too. The date fields are sent as typed after
                    // trimming, and the two checkboxes set the date-range and sort flags.
                    if (words.isEmpty()) return@setOnClickListener
                    startSearch(
                        SearchCategories.SimpleSearchQuery(words, edtEnStartDate.text.toString().trim(), edtEnEndDate.text.toString().trim())
                            .toQueryString(true, chkDateRange.isChecked, chkSortByDate.isChecked)
                    )
                }
            }
        }
    }

    private fun advancedSearch(start: String, end: String, anyWord: Boolean, exclude: String, category: String, field: String) {
        val words = keywords()
        if (words.isEmpty()) return
        // A checked first criteria radio becomes searchCriteria 1, otherwise 0; the panel's fields
        // are trimmed, while the spinner ids go as looked up.
        val query = SearchCategories.AdvancedSearchQuery(
            words, startDate = start.trim(), endDate = end.trim(), searchCriteria = if (anyWord) "1" else "0",
            excludeString = exclude.trim(), category = category, searchField = field
        )
        startSearch(query.toQueryString(true), language.advanceSearchUrl)
    }

    /**
     * Marks the result visited, then opens an article the portal also serves as XML in the reader
     * and any other page as a web page.
     */
    private fun openResult(item: SearchItemEntity) {
        // The visit is recorded first, whether or not the later lookups succeed.
        viewModel.selectItem(item.rowId.toString(), 1)
        val parts = ArticleHtmlParser.parseArticleUrl(item.spUrl)
        viewLifecycleOwner.lifecycleScope.launch {
            // Both lookups run off the main thread, and the second runs only when the first is
            // true; an unparsable URL skips them. The coroutine belongs to the view's lifecycle,
            // so it is cancelled if the view is destroyed first.
            val isXml = parts != null && withContext(Dispatchers.IO) { searchArticleUrl(parts) && searchTodayUrl(parts) }
            // If the fragment is detached by now, nothing opens.
            val context = context ?: return@launch
            startActivity(
                if (parts != null && isXml) ArticleDetailActivity.createIntent(
                    context, ArticleDetailActivity.Source.SOURCE_SEARCH, "${language.name}-${parts.third}",
                    Category(language.name, "", item.spTitle, language.pcUrl + DateUtils.buildArticlePath(parts.second, language.name), "", ""),
                    todayString = parts.second, articleIndexInResponse = item.rowId.toString()
                )
                else SubContentActivity.createIntent(context, true, item.rowId.toString(), item.spUrl, item.spTitle)
            )
        }
    }

    fun hideAdvancedPanel() {
        // The guard lets the host call this before the view exists without a lateinit error.
        if (::binding.isInitialized) binding.searchAdvancedLayout.visibility = View.GONE
    }

    fun isAdvancedPanelVisible(): Boolean =
        ::binding.isInitialized && binding.searchAdvancedLayout.visibility == View.VISIBLE

    object FACTORY {
        fun create() = SearchFragment()
    }
}
