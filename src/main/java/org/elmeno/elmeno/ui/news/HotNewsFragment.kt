/*
 * Shows one category's hot articles as a paged list. The view model first returns the category's
 * result. The fragment filters that result's article IDs, prefixes each with the language name and
 * passes them back to the view model. The view model then returns the paged articles, which go to
 * the adapter. The loading panel covers the list from view creation until the first non-empty page
 * or a failure message. The category comes from the arguments written by newInstance, and the
 * language from the context; onCreateView reads both before any other callback uses them.
 */
package org.elmeno.elmeno.ui.news

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import app.media.AppLogger
import app.model.ResourceStatus
import app.model.SearchEngine
import app.ui.util.getContextLanguage
import app.ui.util.getLocalizedFormattedString
import app.ui.util.getThemeColor
import app.ui.util.setProgressColor
import org.elmeno.elmeno.R
import org.elmeno.elmeno.databinding.FragmentHotNewsBinding
import org.elmeno.elmeno.ui.detail.ArticleDetailActivity
import org.elmeno.elmeno.vo.news.Article
import org.elmeno.elmeno.vo.news.Category

/** The hot-topics page: one card a topic, each opening the reader at its article. */
class HotNewsFragment : Fragment() {

    private lateinit var binding: FragmentHotNewsBinding
    private lateinit var category: Category
    private lateinit var language: SearchEngine

    private val viewModel: HotNewsViewModel by createViewModelLazy(
        HotNewsViewModel::class, ViewModelStoreProvider(FragmentProvider(this)), factoryProducer = DefaultFactoryProvider
    )

    companion object {
        // The argument key that newInstance writes and onCreateView reads back.
        val categoryKey = "category"
        fun newInstance(category: Category): HotNewsFragment =
            HotNewsFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(categoryKey, category)
                }
            }

        // Rows count as the same article when their ids match, and are redrawn only when the two
        // articles are not equal.
        private val diffCallback = object : DiffUtil.ItemCallback<Article>() {
            override fun areItemsTheSame(oldItem: Article, newItem: Article) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: Article, newItem: Article) = oldItem == newItem
        }
    }

    inner class HotNewsAdapter : PagedListAdapter<Article, HotNewsViewHolder>(diffCallback) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = HotNewsViewHolder.create(parent)

        override fun onBindViewHolder(holder: HotNewsViewHolder, position: Int) {
            // getItem may return null for a row whose page is not loaded yet; it goes to bind
            // unchanged. A tap while the fragment has no activity does nothing.
            holder.bind(language, position, getItem(position)) { article ->
                activity?.let {
                    startActivity(
                        ArticleDetailActivity.createIntent(
                            it, ArticleDetailActivity.Source.SOURCE_CATEGORY, article.id, category, false
                        )
                    )
                }
            }
        }
    }

    fun refresh() {
        viewModel.refresh()
    }

    private fun observeData() {
        val adapter = HotNewsAdapter()
        binding.newsList.adapter = adapter

        viewModel.articlesByCategory.observe(viewLifecycleOwner) {
            AppLogger.log("PROCESS: HotNews ${it?.status?.name ?: "Unknown"}")
            // Empty IDs are dropped and the rest get the language prefix, so id 123 under a
            // language named gb becomes gb-123.
            val ids = it?.data?.articleList?.filter { id -> id.isNotEmpty() }?.map { id -> "${language.name}-$id" }
            when {
                !ids.isNullOrEmpty() -> viewModel.setArticleIdList(ids)
                it?.status == ResourceStatus.ERROR || it?.status == ResourceStatus.SUCCESS -> context?.let { ctx ->
                    updateLoadingState(false, R.string.get_data_failure.getLocalizedFormattedString(ctx, language, arrayOf(category.categoryName)))
                }
                else -> {}
            }
        }

        viewModel.pagedArticles.observe(viewLifecycleOwner) {
            // Empty pages are skipped, so the loading panel stays up until real articles arrive.
            if (it.isNullOrEmpty()) return@observe
            adapter.submitList(it)
            updateLoadingState(false, "")
        }
    }

    private fun updateLoadingState(loading: Boolean, errMsg: String) =
        binding.loadingState.showState(binding.newsList, loading, errMsg, language)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        language = context.getContextLanguage()
        // requireArguments throws when no arguments were set, and the cast fails when the key is
        // absent, so the fragment has to be made through newInstance.
        category = requireArguments().getParcelable<Parcelable>(categoryKey) as Category
        binding = FragmentHotNewsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The spinner goes up before the query is set, hiding the list until an observer result
        // changes it. Retry refreshes the current query without setting a new one.
        updateLoadingState(true, "")
        binding.loadingState.btnRetry.setOnClickListener {
            updateLoadingState(true, "")
            viewModel.refresh()
        }
        context?.let { ctx ->
            binding.loadingState.pbProgress.setProgressColor(R.color.colorAccent.getThemeColor(ctx, ctx.theme))
        }
        observeData()
        // The query is set last, after both observers are attached. Its third argument stays empty
        // here, where the today page passes a day key.
        viewModel.setQueryCategory(QueryCategory(language, category, ""))
    }

    override fun onDestroyView() {
        // observeData makes a new adapter for each view, and the fragment can outlive its view, so
        // the old view's list is detached from its adapter here.
        binding.newsList.adapter = null
        super.onDestroyView()
    }
}
