/*
 * Shows one day of a category's news and manages the days kept for offline reading. loadDay builds
 * a copy of the category whose URL is either its own or the picked day's index, and hands it to
 * the view model with the key of that day's stored list. The view model answers with article IDs,
 * which the fragment prefixes and sends back, and then with the articles for the adapter. The
 * toolbar menu saves the last 1, 3 or 7 days, or clears days stored before today. While either
 * runs, a non-cancelable dialog shows progress until the view model reports that the work finished
 * or failed. updateCategory can replace the category before or after the view exists.
 */
package org.elmeno.elmeno.ui.news

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import app.article.cache.TodayNewsCategoryEntity
import app.media.AppLogger
import app.media.DateUtils
import app.model.ResourceStatus
import app.model.SearchEngine
import app.search.LanguageConfig
import app.ui.util.getContextLanguage
import app.ui.util.getDialogTheme
import app.ui.util.getLocalizedFormattedString
import app.ui.util.getLocalizedSpannable
import app.ui.util.getThemeColor
import app.ui.util.pickDate
import app.ui.util.setButtonLocalizedText
import app.ui.util.setProgressColor
import app.ui.util.setTextViewString
import app.ui.util.showLocalizedFormattedConfirmDialog
import app.ui.util.showLocalizedListDialog
import app.ui.util.showMessageDialog
import app.ui.util.showToast
import org.elmeno.elmeno.R
import org.elmeno.elmeno.databinding.DialogProgressForManagingTodayNewsBinding
import org.elmeno.elmeno.databinding.FragmentTodayNewsBinding
import org.elmeno.elmeno.databinding.LoadingStateBinding
import org.elmeno.elmeno.ui.detail.ArticleDetailActivity
import org.elmeno.elmeno.vo.news.Category
import java.util.Date

/** The page of today's news: the list of one day, today's unless another day is picked. */
class TodayNewsFragment : Fragment() {

    /** A day to save for offline reading: its date and its index URL. */
    data class SavingParams(val dateString: String, val url: String)

    /** Progress of saving or clearing a day: its date and the article being handled. */
    data class SavingProgressInfo(val dateString: String, val message: String)

    private lateinit var binding: FragmentTodayNewsBinding
    private lateinit var category: Category
    private lateinit var language: SearchEngine
    private lateinit var adapter: NewsAdapter

    /** The day picked in the calendar; null shows the day of the category itself. */
    private var selectedDate: Date? = null
    /**
     * Copy of category that carries the URL actually loaded; row taps pass it to the reader, so
     * the reader gets the picked day's index.
     */
    private var dayCategory = Category()
    /**
     * Formatted date of the day shown, used in the title, in log lines, in failure messages and in
     * taps on rows.
     */
    private var dateString = ""
    /**
     * Reset by each loadDay, so the first list committed for a new day scrolls to the top once and
     * later updates of that day keep the scroll position.
     */
    private var scrolledToTop = false

    /** The dialog showing the progress of saving or clearing days, while one runs. */
    private var progressDialog: AlertDialog? = null
    /**
     * Views of the open progress dialog. It is null whenever no dialog is shown, so progress
     * values that arrive then are dropped.
     */
    private var progressBinding: DialogProgressForManagingTodayNewsBinding? = null
    /**
     * Set only by the clear menu item and consumed by the next categoryList result.
     */
    private var clearingAsked = false

    private val viewModel: TodayNewsViewModel by createViewModelLazy(
        TodayNewsViewModel::class, ViewModelStoreProvider(FragmentProvider(this)), factoryProducer = DefaultFactoryProvider
    )

    companion object {
        val categoryKey = "category"
        fun newInstance(category: Category): TodayNewsFragment =
            TodayNewsFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(categoryKey, category)
                }
            }
    }

    fun updateCategory(category: Category) {
        // The category is stored even before the view exists; onCreateView then keeps it instead
        // of the argument. With the view up, the list reloads only when no day is picked, and a
        // picked day stays on screen until the next loadDay.
        this.category = category
        if (this::binding.isInitialized && selectedDate == null) loadDay()
    }

    fun reloadArticles() {
        viewModel.refresh()
    }

    /** Asks the view model for the day's list: the category's own URL, or the picked day's index. */
    private fun loadDay() {
        // Without a picked day, the date is today's but the URL stays the category's own, so the
        // title shows today while the category's feed decides what loads.
        val date = selectedDate ?: Date()
        dateString = DateUtils.formatDate(date, dayFormat())
        val url = selectedDate?.let { DateUtils.buildArticleUrl(it, language.name) } ?: category.categoryUrl
        // A fresh copy with only the URL swapped, which leaves category itself unchanged for later
        // loads.
        dayCategory = Category().apply {
            categoryId = category.categoryId
            categoryName = category.categoryName
            categoryHtmlUrl = category.categoryHtmlUrl
            displayOrder = category.displayOrder
            this.language = category.language
            categoryUrl = url
        }
        binding.appBar.titleText.setTextViewString("${category.categoryName}  $dateString")
        scrolledToTop = false
        updateLoadingState(true, "")
        // With a picked day, the query carries that day's index URL and the key of that day's
        // stored list. The key is built from the same formatted string the title shows.
        viewModel.setQueryCategory(
            QueryCategory(language, dayCategory, dayKey(dateString))
        )
    }

    /** The Chinese sites name their days in the Chinese form, the others in the ISO form. */
    private fun dayFormat() = if (LanguageConfig.isChineseName(language.name)) DateUtils.chineseDateFormat else DateUtils.isoDateFormat

    /** The key of a day's stored list, as the stored list builds it. */
    private fun dayKey(day: String) = TodayNewsCategoryEntity(language.name, day, null, null).key

    /** The key of today's stored list; clearing removes the days stored before it. */
    private fun todayKey() = dayKey(DateUtils.formatToday(dayFormat()))

    private fun setupMenu() {
        val toolbar = binding.appBar.toolbar
        toolbar.inflateMenu(R.menu.menu_today_news)
        toolbar.menu.findItem(R.id.menu_save_today_news).title = context.getLocalizedSpannable(language, R.string.menu_save_today_news)
        toolbar.menu.findItem(R.id.menu_clear_today_news).title = context.getLocalizedSpannable(language, R.string.menu_clear_today_news)
        // Every click returns true, so all menu clicks count as handled.
        toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.menu_save_today_news -> chooseDaysToSave()
                R.id.menu_clear_today_news -> {
                    // The flag is set before the request, so the categoryList observer acts on the
                    // reply to this request.
                    clearingAsked = true
                    viewModel.getCategoriesForClearing(language, todayKey())
                }
            }
            true
        }
    }

    private fun chooseDaysToSave() {
        val ctx = context ?: return
        // The dialog lists one entry per count; picking the second entry saves the 3 most recent
        // dates from getRecentDates.
        val counts = intArrayOf(1, 3, 7)
        val items = counts.map { R.string.save_recent_days.getLocalizedFormattedString(ctx, language, arrayOf("$it")) as CharSequence }
        activity?.showLocalizedListDialog(language, R.string.menu_save_today_news, items.toTypedArray(), {
            // The dialog opens before the work starts, so the observers have views to update from
            // the first progress value.
            showProgress(R.string.menu_save_today_news)
            viewModel.saveArticles(language, DateUtils.getRecentDates(counts[it], language.name))
        }, R.string.dialog_result_cancel, true)
    }

    private fun showProgress(@StringRes titleId: Int) {
        // With no activity, no dialog opens, but the caller still starts the work and its progress
        // goes unshown.
        val activity = activity ?: return
        val dialogBinding = DialogProgressForManagingTodayNewsBinding.inflate(layoutInflater).also { progressBinding = it }
        // The user cannot dismiss it; only savingFinished, errorMessage or onDestroyView close it.
        progressDialog = AlertDialog.Builder(activity, activity.getDialogTheme())
            .setTitle(activity.getLocalizedSpannable(language, titleId))
            .setView(dialogBinding.root)
            .setCancelable(false)
            .show()
    }

    private fun dismissProgress() {
        // Clearing both references turns later progress values into no-ops through the safe calls
        // in the observers.
        progressDialog?.dismiss()
        progressDialog = null
        progressBinding = null
    }

    /**
     * The picker starts at the shown day, or at today; after a pick, updateCategory no longer
     * reloads the list.
     */
    private fun pickDay() = requireContext().pickDate(selectedDate ?: Date()) {
        selectedDate = it
        loadDay()
    }

    private fun setupRecyclerView() {
        adapter = NewsAdapter(language) { _, article ->
            activity?.let {
                startActivity(
                    ArticleDetailActivity.createIntent(
                        it, ArticleDetailActivity.Source.SOURCE_CATEGORY, article.id, dayCategory, true, dateString
                    )
                )
            }
        }
        binding.newsList.adapter = adapter
        // Retry refreshes the current query, and a tap on the title opens the day picker.
        binding.loadingState.btnRetry.setOnClickListener { viewModel.refresh() }
        binding.appBar.titleText.setOnClickListener { pickDay() }
        setupMenu()
        context?.let { ctx ->
            binding.loadingState.pbProgress.setProgressColor(R.color.colorAccent.getThemeColor(ctx, ctx.theme))
        }
    }

    private fun observeData() {
        viewModel.queryCategoryResult.observe(viewLifecycleOwner) {
            AppLogger.log("PROCESS: TodayNews[$dateString] ${it?.status?.name ?: "Unknown"}")
            val ids = it?.data?.articleList?.filter { id -> id.isNotEmpty() }?.map { id -> "${language.name}-$id" }
            when {
                !ids.isNullOrEmpty() -> viewModel.setArticleIdList(ids)
                it?.status == ResourceStatus.LOADING -> updateLoadingState(true, "")
                it?.status != null -> context?.let { ctx ->
                    updateLoadingState(false, R.string.get_data_failure.getLocalizedFormattedString(ctx, language, arrayOf(dateString)))
                }
            }
        }

        viewModel.articles.observe(viewLifecycleOwner) {
            if (it.isNullOrEmpty()) return@observe
            // The callback runs once the new list is committed, so position 0 is the first row of
            // the new day.
            adapter.submitList(it) {
                if (!scrolledToTop) {
                    binding.newsList.scrollToPosition(0)
                    scrolledToTop = true
                }
            }
            updateLoadingState(false, "")
        }

        viewModel.progressInfo.observe(viewLifecycleOwner) {
            progressBinding?.tvDate?.setTextViewString(it.dateString)
            progressBinding?.tvInfo?.setTextViewString(it.message)
        }
        // Saving and clearing both drive the same category bar.
        viewModel.categoryProgress.observe(viewLifecycleOwner) { progressBinding?.pbCategory?.progress = it }
        viewModel.clearProgress.observe(viewLifecycleOwner) { progressBinding?.pbCategory?.progress = it }
        viewModel.articleProgress.observe(viewLifecycleOwner) { progressBinding?.pbArticle?.progress = it }
        viewModel.savingFinished.observe(viewLifecycleOwner) { if (it) dismissProgress() }
        viewModel.errorMessage.observe(viewLifecycleOwner) {
            // An error counts only while a progress dialog is open. The dialog closes before the
            // message is shown, and an error at any other time is ignored here.
            if (it.isNotEmpty() && progressDialog != null) {
                dismissProgress()
                activity?.showMessageDialog(it)
            }
        }

        viewModel.categoryList.observe(viewLifecycleOwner) { list ->
            // Answers only a clear asked from the menu, not a list re-delivered to a new view.
            if (!clearingAsked) return@observe
            clearingAsked = false
            // An empty list gives a toast. Otherwise the user confirms the count, for example 4
            // days, and the clearing then starts with its own progress dialog.
            if (list.isEmpty()) {
                activity?.showToast(context.getLocalizedSpannable(language, R.string.no_saved_today_news))
            } else {
                activity?.showLocalizedFormattedConfirmDialog(
                    language, messageId = R.string.whether_or_not_clear_those_days, formatArgs = arrayOf("${list.size}"),
                    povAction = {
                        showProgress(R.string.menu_clear_today_news)
                        viewModel.clearCategories(language, list, todayKey())
                    })
            }
        }
    }

    private fun updateLoadingState(loading: Boolean, errMsg: String) =
        binding.loadingState.showState(binding.newsList, loading, errMsg, language)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        language = context.getContextLanguage()
        // A category set by updateCategory before the view was created wins over the argument.
        if (!this::category.isInitialized) {
            category = requireArguments().getParcelable<Parcelable>(categoryKey) as Category
        }
        binding = FragmentTodayNewsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter and listeners must exist before the observers, and the observers before
        // loadDay starts the query.
        setupRecyclerView()
        observeData()
        loadDay()
    }

    override fun onDestroyView() {
        // An open dialog closes together with the view, since its views are tied to the fragment's
        // view; nothing here stops the view model's work.
        dismissProgress()
        binding.newsList.adapter = null
        super.onDestroyView()
    }
}

/** Shows the spinner while loading, else the list, or errMsg with a retry button in place of it. */
internal fun LoadingStateBinding.showState(list: View, loading: Boolean, errMsg: String, language: SearchEngine) {
    // The inputs give three cases. (true, any message) hides the list and shows only the spinner.
    // (false, non-empty) hides the list and shows the message with retry. (false, empty) shows the
    // list and hides the whole panel, including the button and empty text set visible below.
    list.visibility = if (loading || errMsg.isNotEmpty()) View.GONE else View.VISIBLE
    layout.visibility = if (loading || errMsg.isNotEmpty()) View.VISIBLE else View.GONE
    pbProgress.visibility = if (loading) View.VISIBLE else View.GONE
    btnRetry.visibility = if (loading) View.GONE else View.VISIBLE
    tvErrorMsg.visibility = if (loading) View.GONE else View.VISIBLE
    tvErrorMsg.text = errMsg
    // The retry label is set again on each call, in the given language.
    btnRetry.setButtonLocalizedText(language, R.string.retry_for_data)
}
