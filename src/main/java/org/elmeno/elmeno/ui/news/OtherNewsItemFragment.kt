/*
 * Shows the news articles of one Category in a RecyclerView and opens a detail screen when an
 * article is tapped. The Category arrives through newInstance arguments or saved state, and the
 * language comes from the context. Both are set in onCreateView before the view is built. Once the
 * view exists, observeData watches two ViewModel streams: a query result whose article ids are fed
 * back through setArticleIdList, and the resulting article list that goes to the adapter.
 * updateLoadingState is the single switch between the loading, error and list views.
 */
package org.elmeno.elmeno.ui.news

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.media.AppLogger
import app.model.ResourceStatus
import app.model.SearchEngine
import app.ui.util.getContextLanguage
import app.ui.util.getLocalizedFormattedString
import app.ui.util.getLocalizedSpannable
import app.ui.util.getLocalizedString
import app.ui.util.getThemeColor
import app.ui.util.setButtonLocalizedText
import app.ui.util.setTextViewString
import app.ui.util.showLocalizedPositiveDialog
import app.ui.util.setProgressColor
import app.ui.util.toLowerCaseLocale
import viewmodel.ViewModelFactories
import org.elmeno.elmeno.R
import org.elmeno.elmeno.databinding.FragmentOtherNewsItemBinding
import org.elmeno.elmeno.ui.MainActivity
import org.elmeno.elmeno.ui.detail.ArticleDetailActivity
import org.elmeno.elmeno.vo.news.Category

class OtherNewsItemFragment : Fragment() {

    /**
     * Valid only from onCreateView until onDestroyView; every view access goes through it.
     */
    private lateinit var binding: FragmentOtherNewsItemBinding
    /**
     * Set by restoreCategory, and again by onViewStateRestored when saved state exists.
     */
    private lateinit var category: Category
    private lateinit var adapter: NewsAdapter
    /**
     * Set after the first non-empty list is committed and never reset, so the jump to the top
     * happens once per fragment instance.
     */
    private var scrolledToTop = false

    /**
     * Read in onCreateView before restoreCategory, because the error dialog there and every
     * localized string depend on it.
     */
    private lateinit var language: SearchEngine

    private val viewModel by viewModels<OtherNewsItemViewModel> { ViewModelFactories.getFactory() }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created. The returned result is ignored, and any return from the detail
     * screen triggers onRefreshResult.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onRefreshResult(this, it)
        }

    companion object {
        val categoryKey = "category"
        /**
         * Stores the category under categoryKey, the same key that restoreCategory and
         * onViewStateRestored read back.
         */
        fun newInstance(category: Category): OtherNewsItemFragment =
            OtherNewsItemFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(categoryKey, category)
                }
            }
    }

    private fun showLoadingAndRefresh() {
        // Guards against a call when the fragment is detached, where binding or context may be
        // unusable.
        if (!isAdded) return

        updateLoadingState(true, "")
        binding.loadingState.btnRetry.text =
            context.getLocalizedSpannable(language, R.string.retry_for_data)

        // Writes the error text view's current text back through setTextViewString, leaving the
        // text as it is.
        binding.loadingState.tvErrorMsg.setTextViewString(binding.loadingState.tvErrorMsg.text.toString())

        viewModel.refresh()
    }

    private fun initialize() {
        setupRecyclerView()
        observeData()
    }

    private fun restoreCategory(savedInstanceState: Bundle?) {
        // Saved state wins over everything, so a recreated fragment keeps its last category. An
        // already set category is kept when only the view is rebuilt. Arguments are the first-time
        // source.
        when {
            savedInstanceState != null -> {
                category = savedInstanceState.getParcelable<Parcelable>(categoryKey) as Category
            }

            this::category.isInitialized -> return

            arguments != null -> {
                category = requireArguments().getParcelable<Parcelable>(categoryKey) as Category
                // A category without a name and URL is still kept, but a non-cancelable error
                // dialog is shown with a no-op action.
                if (!category.hasNameAndUrl()) {
                    AppLogger.log("PROCESS: ERROR -> OtherItemNews[${category.categoryName} 参数错误")
                    activity?.let {
                        it.showLocalizedPositiveDialog(
                            language,
                            R.string.tips_error, R.string.parameters_error, R.string.dialog_result_ok, EmptyActionA, false
                        )
                    }
                }
            }
        }
    }

    private fun setupRecyclerView() {
        adapter = NewsAdapter(language) { position, article ->
            (activity as? MainActivity)?.let {
                run {
                    // Links ending in .xml, compared case-insensitively, can open offline if the
                    // article is cached. Any other link needs a network connection.
                    if (article.articleUrl.toLowerCaseLocale().endsWith(".xml")) {
                        if (!MainActivity.isConnected() && !article.isCached) {
                            it.showLocalizedPositiveDialog(
                                language, messageId = R.string.error_no_network_and_no_cached_article,
                                povAction = EmptyActionB, cancelable = true
                            )
                            // Leaves the click handler without launching the detail screen.
                            return@let
                        }
                    } else if (!MainActivity.isConnected()) {
                        it.showLocalizedPositiveDialog(
                            language, messageId = R.string.error_no_network,
                            povAction = EmptyActionQ, cancelable = true
                        )
                        return@let
                    }
                    // Starts the detail screen through the launcher so that returning from it
                    // triggers onRefreshResult.
                    resultLauncher.launch(
                        ArticleDetailActivity.createIntent(
                            it,
                            ArticleDetailActivity.Source.SOURCE_CATEGORY,
                            article.id,
                            category,
                            false,
                            "",
                            arrayListOf()
                        )
                    )
                }
            }
        }

        // 设置 RecyclerView
        binding.newsList.adapter = adapter

        // 重试按钮监听
        binding.loadingState.btnRetry.setOnClickListener { viewModel.refresh() }

        // Tints the spinner with the accent color resolved against the current theme.
        context?.let { ctx ->
            binding.loadingState.pbProgress.setProgressColor(R.color.colorAccent.getThemeColor(ctx, ctx.theme))
        }
    }

    private fun observeData() {
        // 观察查询结果状态
        viewModel.queryResult.observe(viewLifecycleOwner) {
            AppLogger.log("PROCESS: “${category.categoryName}” 开始运行[ ${it?.status?.name ?: "Unknown"}]...")
            // Statuses other than SUCCESS and ERROR, and null, leave the UI unchanged.
            when (it?.status) {
                ResourceStatus.SUCCESS -> {
                    // Empty entries are dropped, and each remaining id is prefixed with the
                    // language name, so with a language named A, entry 42 becomes A-42.
                    val ids =
                        it.data?.articleList?.filter { it.isNotEmpty() }
                            ?.map { "${language.name}-$it" } ?: emptyList()
                    // A successful query with no usable ids is shown as a failure for this
                    // category, not as an empty list.
                    if (ids.isEmpty()) {
                        context?.let { ctx ->
                            updateLoadingState(
                                false,
                                R.string.get_data_failure.getLocalizedFormattedString(ctx, language, arrayOf(category.categoryName))
                            )
                        }
                    } else {
                        viewModel.setArticleIdList(ids)
                    }
                }

                ResourceStatus.ERROR -> {
                    context?.let { ctx ->
                        val msg = "${R.string.get_data_failure.getLocalizedFormattedString(ctx, language, arrayOf(category.categoryName))}\n" +
                                "${R.string.failed_info.getLocalizedString(ctx, language)}${it.message}"
                        updateLoadingState(false, msg)
                    }
                }

                else -> {}
            }
        }

        // 观察分页数据
        viewModel.articles.observe(viewLifecycleOwner) {
            AppLogger.log("PROCESS: “${category.categoryName}” 获取数据[ ${it?.size ?: 0} ]条...")
            // With no context, the observer returns without touching the UI. Otherwise an empty
            // list is shown as the category failure message.
            val msg = if (it.isNullOrEmpty()) {
                context?.let { ctx ->
                    R.string.get_data_failure.getLocalizedFormattedString(ctx, language, arrayOf(category.categoryName))
                } ?: return@observe
            } else {
                // The scroll runs in the commit callback, after the diff has been applied, so
                // position 0 refers to the new list.
                adapter.submitList(it) {
                    if (!scrolledToTop) { // 确保滚动到顶部一次
                        binding.newsList.scrollToPosition(0)
                        scrolledToTop = true
                    }
                }
                ""
            }
            // An empty msg makes updateLoadingState show the list and hide the loading layout.
            updateLoadingState(false, msg)
        }
        // The observers are attached before the refresh and the query are started.
        showLoadingAndRefresh()
        // The query is set only when the category's language matches the current language name.
        // Otherwise the list stays in its loading state.
        if (language.name == category.language) {
            viewModel.setQueryCategory(QueryCategory(language, category, ""))
        } else {
            AppLogger.log("PROCESS: Hotnews language.name != category.language --> ${language.name} != ${category.language}")
        }
    }

    /**
     * Lets the host reload the data without going through the loading UI.
     */
    fun refresh() {
        viewModel.refresh()
    }

    /**
     * Takes the fragment explicitly because it is called from the launcher callback.
     */
    private fun onRefreshResult(fragment: OtherNewsItemFragment, result: ActivityResult) {
        (fragment.activity as? MainActivity)?.refreshMyMh()
    }

    private fun updateLoadingState(loading: Boolean, errMsg: String) {
        binding.apply {
            // loading takes priority over errMsg. In the loading case, the spinner is the only
            // visible part of the loading layout.
            when {
                loading -> {
                    newsList.visibility = View.GONE
                    loadingState.layout.visibility = View.VISIBLE
                    loadingState.pbProgress.visibility = View.VISIBLE
                    loadingState.btnRetry.visibility = View.GONE
                    loadingState.tvErrorMsg.visibility = View.GONE
                }

                // Only the outer layout is hidden here, so its children keep whatever visibility
                // the previous state gave them.
                errMsg.isEmpty() -> {
                    newsList.visibility = View.VISIBLE
                    loadingState.layout.visibility = View.GONE
                }

                else -> {
                    newsList.visibility = View.GONE
                    loadingState.layout.visibility = View.VISIBLE
                    loadingState.pbProgress.visibility = View.GONE
                    loadingState.btnRetry.visibility = View.VISIBLE
                    loadingState.tvErrorMsg.visibility = View.VISIBLE
                    loadingState.tvErrorMsg.text = errMsg
                    // The retry label is set again in the current language each time an error is
                    // shown.
                    loadingState.btnRetry.setButtonLocalizedText(language, R.string.retry_for_data)
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written only when set, because the category may not have been initialized yet.
        if (this::category.isInitialized) {
            outState.putParcelable(categoryKey, category)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Must run before restoreCategory, which can show a localized dialog.
        language = context.getContextLanguage()
        restoreCategory(savedInstanceState)
        binding = FragmentOtherNewsItemBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppLogger.log("PROCESS: OtherNewsItemFragment [${category.categoryName}]'s onActivityCreated...")
        // Shows the spinner before initialize builds the adapter and starts loading.
        updateLoadingState(true, "")
        initialize()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        AppLogger.log("PROCESS: OtherNewsItemFragment[“${category.categoryName}”]'s onViewStateRestored...")
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            // Reads the category again from the same key that onSaveInstanceState writes.
            category = savedInstanceState.getParcelable<Parcelable>(categoryKey) as Category
        }
    }

    /**
     * 销毁时清空 Adapter，释放资源
     */
    override fun onDestroyView() {
        // Detaches the adapter before the view goes away, because the adapter lives on the
        // fragment and outlasts the view.
        binding.newsList.adapter = null
        super.onDestroyView()
    }
}
